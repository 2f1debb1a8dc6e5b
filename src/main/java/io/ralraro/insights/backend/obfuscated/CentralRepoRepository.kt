/*
 * Reads and writes central repository snapshots. Each central_repo row owns specifications, and
 * each specification owns operations. loadLatestRows runs one native query that keeps only the
 * newest build of each repo_id inside a date window, and returns one flat row per operation.
 * findLatestRepos regroups those rows into a CentralRepo graph, and the two counters repeat the
 * same joins to count operations. save and getBuildDefinitionId each work on a single snapshot.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.CentralRepo
import io.ralraro.insights.backend.internal.models.domain.CentralRepoRow
import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecification
import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecificationOperation
import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository
import java.time.LocalDateTime

@Repository
@Qualifier("ralraro.CentralRepoRepository")
class CentralRepoRepository(
    @PersistenceContext private val entityManager: EntityManager,
) {
    @Suppress("UNCHECKED_CAST")
    fun loadLatestRows(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String? = null): List<CentralRepoRow> {
        // ROW_NUMBER ranks each repo_id's builds newest first, and rn = 1 keeps only the top one;
        // if one repo has builds on the 1st and the 3rd, both in range, only the 3rd is kept.
        // Ranking happens before the joins, so if that newest build has no specification with
        // operations, the inner joins drop the repo instead of falling back to an older build.
        // BETWEEN includes both endpoints.
        val sqlQuery = """
            WITH latest_cr AS (
                SELECT cr.*,
                       ROW_NUMBER() OVER (PARTITION BY cr.repo_id ORDER BY cr.build_ts DESC) AS rn
                FROM central_repo cr
                WHERE cr.org_id = :orgId
                  ${crBranchFilter(branch)}
                  AND cr.build_ts BETWEEN :startDate AND :endDate
            )
            SELECT
                lcr.id,
                lcr.org_id,
                lcr.repo_id,
                lcr.repo_name,
                lcr.repo_url,
                lcr.branch,
                lcr.build_ts,
                crs.id as service_specification_id,
                crs.spec_id,
                crs.spec_path,
                crs.type,
                crso.id as operation_id,
                crso.operation_key,
                crso.path,
                crso.method,
                crso.response_code
            FROM latest_cr lcr
                     INNER JOIN central_repo_specification crs ON lcr.id = crs.central_repo_id
                     INNER JOIN central_repo_specification_operation crso ON crso.central_repo_specification_id = crs.id
            WHERE lcr.rn = 1
            ORDER BY lcr.repo_id, lcr.branch, crs.spec_id, crso.path, crso.method, crso.response_code;
        """

        // The named result mapping shapes each row, and the ORDER BY sets the order in which
        // findLatestRepos meets repos and specifications.
        val query = entityManager.createNativeQuery(sqlQuery, "CentralRepoRowMapping")
        query.setParameter("orgId", orgId)
        query.setParameter("startDate", startDate)
        query.setParameter("endDate", endDate)
        // The branch filter text is spliced into the SQL before binding, and :branch is bound only
        // when branch is non-null.
        if (branch != null) query.setParameter("branch", branch)

        return query.resultList as List<CentralRepoRow>
    }

    fun countOperations(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String? = null): Int {
        val sqlQuery = """
            WITH latest_cr AS (
                SELECT cr.*,
                       ROW_NUMBER() OVER (PARTITION BY cr.repo_id ORDER BY cr.build_ts DESC) AS rn
                FROM central_repo cr
                WHERE cr.org_id = :orgId
                  ${crBranchFilter(branch)}
                  AND cr.build_ts BETWEEN :startDate AND :endDate
            )
            SELECT
                count(crso.operation_key) as total_operations
            FROM latest_cr lcr
                     INNER JOIN central_repo_specification crs ON lcr.id = crs.central_repo_id
                     INNER JOIN central_repo_specification_operation crso ON crso.central_repo_specification_id = crs.id
            WHERE lcr.rn = 1;
        """

        val query = entityManager.createNativeQuery(sqlQuery)
        query.setParameter("orgId", orgId)
        query.setParameter("startDate", startDate)
        query.setParameter("endDate", endDate)
        if (branch != null) query.setParameter("branch", branch)

        // count skips null operation_key values and still returns one row when nothing matches, so
        // the result is 0 rather than an exception.
        return (query.singleResult as Number).toInt()
    }
    /**
     * Unlike countOperations, this has no latest-build ranking and no branch filter, so every
     * build in the window counts; a repo built twice in range with 5 operations each adds 10.
     */
    fun countOperationsInRange(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime): Int =
        (entityManager.createNativeQuery("""
            SELECT
                count(crso.operation_key) as total_operations
            FROM central_repo cr
                     INNER JOIN central_repo_specification crs ON cr.id = crs.central_repo_id
                     INNER JOIN central_repo_specification_operation crso ON crso.central_repo_specification_id = crs.id
                WHERE cr.org_id = :orgId
                  AND cr.build_ts BETWEEN :startDate AND :endDate;
        """)
            .setParameter("orgId", orgId)
            .setParameter("startDate", startDate)
            .setParameter("endDate", endDate)
            .singleResult as Number).toInt()

    /**
     * Because of the inner join, a central_repo row with no linked build gives no result, and
     * singleResult then throws instead of returning null.
     */
    fun getBuildDefinitionId(centralRepoId: Long): String =
        entityManager.createNativeQuery("""Select central_repo_build.build_definition_id
from central_repo
         inner join central_repo_build on central_repo.central_repo_build_id = central_repo_build.id
where central_repo.id = :centralRepoId;""")
            .setParameter("centralRepoId", centralRepoId)
            .singleResult as String

    fun findLatestRepos(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String? = null): List<CentralRepo> {
        val rows = loadLatestRows(orgId, startDate, endDate, branch)

        // groupBy keeps first-seen order, so repos and specifications come out in the SQL ORDER BY
        // order. The objects are new instances built from row values, not entities managed by the
        // EntityManager.
        return rows.groupBy { it.centralRepoId }.map { (centralRepoId, repoRows) ->
            val row = repoRows.first()
            val repo = CentralRepo(centralRepoId, orgId = row.orgId, repoId = row.repoId, repoName = row.repoName, repoUrl = row.repoUrl, branch = row.branch, buildTs = row.buildTs)
            val specifications = repoRows.groupBy { it.serviceSpecificationId }.map { (specId, specRows) ->
                val specRow = specRows.first()
                val specification = CentralRepoSpecification(specId, specRow.specId, specRow.specPath, specRow.type, repo)
                // Each operation points back to its specification, and each specification points
                // to its repo, so the graph can be navigated both ways.
                specification.operations = specRows.map { operationRow ->
                    CentralRepoSpecificationOperation(operationRow.operationId, operationRow.operationKey, operationRow.path, operationRow.method, operationRow.responseCode, specification)
                }.toSet()
                specification
            }
            repo.specifications = specifications.toSet()
            repo
        }
    }

    fun save(centralRepo: CentralRepo): Long {
        entityManager.persist(centralRepo)
        // flush forces the INSERT now, so the generated id is set and any constraint violation
        // surfaces in this call rather than at commit.
        entityManager.flush()
        return centralRepo.id
    }
}
