/*
 * Stores and queries ServiceBuild entities through JPA, scoped by organization. Lookups go by
 * generated id or by build id within an organization. The list queries return the newest builds of
 * a repository or of a whole organization, sorted by buildTs descending and capped at a limit the
 * caller gives.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ServiceBuild
import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository

@Repository
@Qualifier("ralraro.ServiceBuildRepository")
class ServiceBuildRepository(
    @PersistenceContext private val entityManager: EntityManager,
) {
    fun save(serviceBuild: ServiceBuild): Long {
        entityManager.persist(serviceBuild)
        // flush runs the INSERT now, so the generated id is filled in before it is returned.
        entityManager.flush()
        return serviceBuild.id
    }

    fun findById(id: Long): ServiceBuild? = entityManager.find(ServiceBuild::class.java, id)

    fun findByBuildIdAndOrgId(buildId: String, orgId: String): ServiceBuild? {
        val query =
            entityManager.createQuery(
                "SELECT sb FROM ServiceBuild sb WHERE sb.buildId = :buildId AND sb.orgId = :orgId",
                ServiceBuild::class.java
            )
        query.setParameter("buildId", buildId)
        query.setParameter("orgId", orgId)
        // If more than one build shares the build id within the organization, the first row the
        // database returns is used.
        return query.resultList.firstOrNull()
    }

    fun findRecentByRepoName(repoName: String, orgId: String, limit: Int): List<ServiceBuild> {
        val query =
            entityManager.createQuery(
                "SELECT sb FROM ServiceBuild sb WHERE sb.repoName = :serviceId AND sb.orgId = :orgId ORDER BY sb.buildTs DESC",
                ServiceBuild::class.java
            )
        query.setParameter("serviceId", repoName)
        query.setParameter("orgId", orgId)
        // maxResults caps the rows after sorting, so a limit of 5 returns the five newest;
        // repoName is bound under the parameter name serviceId.
        query.maxResults = limit
        return query.resultList
    }

    fun findRecentByOrgId(orgId: String, limit: Int): List<ServiceBuild> {
        val query =
            entityManager.createQuery(
                "SELECT sb FROM ServiceBuild sb WHERE sb.orgId = :orgId ORDER BY sb.buildTs DESC",
                ServiceBuild::class.java
            )
        query.setParameter("orgId", orgId)
        query.maxResults = limit
        return query.resultList
    }
}
