/*
 * Stores and reads Service snapshots with their specifications and operations. findLatestServices
 * keeps only the newest build of each repo_id inside a date window, like the central repo queries.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Service
import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository
import java.time.LocalDateTime

@Repository
@Qualifier("ralraro.ServiceStore")
class ServiceStore(
    @PersistenceContext private val entityManager: EntityManager,
) {
    data class OperationCounts(val testedOperationsCount: Int, val stubbedOperationsCount: Int)

    /**
     * flush forces the insert now, so the id is set before it is returned and a constraint failure
     * is raised by this call rather than at commit.
     */
    fun save(service: Service): Long {
        entityManager.persist(service)
        entityManager.flush()
        return service.id
    }

    /**
     * Counts provided (tested) and consumed (stubbed) operations of every service build in the
     * window.
     */
    fun countOperationsInRange(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime): OperationCounts {
        // Each joined row is one operation, so the sums count operations, not specifications:
        // summing a comparison counts the rows where it holds. Specifications with no operations
        // drop out of the inner join, and COALESCE turns the NULL of an empty window into 0. Every
        // build in the window counts, not only the latest, and BETWEEN includes both ends.
        val row = entityManager.createNativeQuery("""
            SELECT COALESCE(SUM(ss.mode = 'PROVIDE'), 0), COALESCE(SUM(ss.mode = 'CONSUME'), 0)
            FROM service s
                     INNER JOIN service_specification ss ON s.id = ss.service_id
                     INNER JOIN service_specification_operation sso ON sso.service_specification_id = ss.id
            WHERE s.org_id = :orgId
              AND s.build_ts BETWEEN :startDate AND :endDate
        """)
            .setParameter("orgId", orgId)
            .setParameter("startDate", startDate)
            .setParameter("endDate", endDate)
            .singleResult as Array<*>
        // The values are read through Number because the driver decides the numeric type of the
        // sums.
        return OperationCounts((row[0] as Number).toInt(), (row[1] as Number).toInt())
    }

    @Suppress("UNCHECKED_CAST")
    fun findLatestServices(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String? = null): List<Service> {
        // ROW_NUMBER ranks each repo_id's builds newest first, and rn = 1 keeps the top one. The
        // branch filter runs inside the subquery, before the ranking, so a branch gives the newest
        // build on that branch. Example: a repo with builds on day 2 and day 9 returns only day 9.
        // Two builds with the same build_ts rank in no set order.
        val query = entityManager.createNativeQuery("""
            SELECT * FROM (
                SELECT s.*, ROW_NUMBER() OVER (PARTITION BY s.repo_id ORDER BY s.build_ts DESC) AS rn
                FROM service s
                WHERE s.org_id = :orgId
                  ${sBranchFilter(branch)}
                  AND s.build_ts BETWEEN :startDate AND :endDate
            ) s
            WHERE s.rn = 1
            ORDER BY s.repo_name
        """, Service::class.java)
        query.setParameter("orgId", orgId)
        query.setParameter("startDate", startDate)
        query.setParameter("endDate", endDate)
        // :branch is bound only when a branch is given.
        if (branch != null) query.setParameter("branch", branch)
        return query.resultList as List<Service>
    }
}
