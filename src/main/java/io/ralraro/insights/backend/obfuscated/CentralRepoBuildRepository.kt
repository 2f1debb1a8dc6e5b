/*
 * Stores and reads CentralRepoBuild records through a JPA EntityManager: save inserts one and
 * returns its id, findById looks one up by that id, and listRecentByOrg returns an org's newest
 * builds.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.CentralRepoBuild

import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository

@Repository
@Qualifier("ralraro.CentralRepoBuildRepository")
open class CentralRepoBuildRepository(
    @PersistenceContext private val entityManager: EntityManager
) {

    open fun save(build: CentralRepoBuild): Long {
        entityManager.persist(build)
        // Flushing forces the insert now so that any id the database assigns is set on the entity
        // before it is read below.
        entityManager.flush()
        return build.id
    }

    /**
     * Returns null when no row has this id.
     */
    open fun findById(id: Long): CentralRepoBuild? {
        return entityManager.find(CentralRepoBuild::class.java, id)
    }

    /**
     * Ordered by buildTs descending, so limit 5 yields the five latest builds for the org.
     */
    open fun listRecentByOrg(orgId: String, limit: Int): List<CentralRepoBuild> {
        return entityManager
            .createQuery(
                "SELECT crb FROM CentralRepoBuild crb WHERE crb.orgId = :orgId ORDER BY crb.buildTs DESC",
                CentralRepoBuild::class.java
            )
            .setParameter("orgId", orgId)
            .setMaxResults(limit)
            .resultList
    }
}
