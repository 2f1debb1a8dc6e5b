/*
 * Reads and writes BuildTestData rows through a JPA EntityManager, keyed by build id and org id
 * and optionally build type. upsert calls findByBuildAndOrgAndType to choose between updating a
 * found row and inserting a new one. The write methods run in transactions, while the read queries
 * use whatever transaction the caller already has. Two bulk deletes remove an org's rows either by
 * build or by creation age.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.BuildTestData
import io.ralraro.insights.backend.internal.models.domain.BuildType

import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext

import java.time.LocalDateTime

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository
import org.springframework.transaction.annotation.Transactional

@Repository
@Qualifier("ralraro.BuildTestDataRepository")
open class BuildTestDataRepository(
    @PersistenceContext private val entityManager: EntityManager
) {

    /**
     * Unordered: returns every row for the build within the org, across all build types, and an
     * empty list when none match.
     */
    open fun listByBuildAndOrg(buildId: String, orgId: String): List<BuildTestData> {
        return entityManager
            .createQuery(
                "SELECT btd FROM BuildTestData btd " +
                "WHERE btd.buildId = :buildId AND btd.orgId = :orgId",
                BuildTestData::class.java
            )
            .setParameter("buildId", buildId)
            .setParameter("orgId", orgId)
            .resultList
    }

    /**
     * Returns null when nothing matches; if several rows match, the first in the result list is
     * used, and no ORDER BY fixes which one that is.
     */
    open fun findByBuildAndOrgAndType(buildId: String, orgId: String, buildType: BuildType): BuildTestData? {
        return entityManager
            .createQuery(
                "SELECT btd FROM BuildTestData btd " +
                "WHERE btd.buildId = :buildId AND btd.orgId = :orgId AND btd.buildType = :buildType",
                BuildTestData::class.java
            )
            .setParameter("buildId", buildId)
            .setParameter("orgId", orgId)
            .setParameter("buildType", buildType)
            .resultList
            .firstOrNull()
    }

    @Transactional
    open fun save(data: BuildTestData): BuildTestData {
        // An id of 0 marks a row not yet stored, so it is persisted and the same instance
        // returned; any other id goes through merge, which returns the managed copy rather than
        // the argument.
        return if (data.id == 0L) {
            entityManager.persist(data)
            data
        } else {
            entityManager.merge(data)
        }
    }

    @Transactional
    open fun upsert(buildId: String, orgId: String, buildType: BuildType, testDataJson: String?, ralraroConfigJson: String?): BuildTestData {
        val existing = findByBuildAndOrgAndType(buildId, orgId, buildType)
        
        // The found row is already managed in this transaction, so merge hands back that same
        // instance and the field changes are written at commit.
        return if (existing != null) {
            existing.testDataJson = testDataJson
            existing.ralraroConfigJson = ralraroConfigJson
            // Only updatedTs is refreshed; this path leaves createdTs as it was, so age-based
            // deletes and ordering still use the first insert time.
            existing.updatedTs = LocalDateTime.now()
            entityManager.merge(existing)
        } else {
            val newData = BuildTestData(
                buildId = buildId,
                orgId = orgId,
                buildType = buildType,
                testDataJson = testDataJson,
                ralraroConfigJson = ralraroConfigJson
            )
            // persist returns nothing, so the new instance itself, now managed, is returned.
            entityManager.persist(newData)
            newData
        }
    }

    /**
     * Newest first by createdTs; limit caps the count and is 50 when omitted, so for example limit
     * 10 returns the org's ten most recently created rows.
     */
    open fun listRecentByOrg(orgId: String, limit: Int = 50): List<BuildTestData> {
        return entityManager
            .createQuery(
                "SELECT btd FROM BuildTestData btd " +
                "WHERE btd.orgId = :orgId " +
                "ORDER BY btd.createdTs DESC",
                BuildTestData::class.java
            )
            .setParameter("orgId", orgId)
            .setMaxResults(limit)
            .resultList
    }

    @Transactional
    open fun deleteByBuildAndOrg(buildId: String, orgId: String): Int {
        // A bulk JPQL delete bypasses the persistence context, so entities already loaded stay in
        // it; the result is the number of rows deleted, 0 when nothing matched.
        return entityManager
            .createQuery("DELETE FROM BuildTestData btd WHERE btd.buildId = :buildId AND btd.orgId = :orgId")
            .setParameter("buildId", buildId)
            .setParameter("orgId", orgId)
            .executeUpdate()
    }

    @Transactional
    open fun deleteOlderThan(orgId: String, cutoffDate: LocalDateTime): Int {
        // Strict less-than, so a row created exactly at cutoffDate is kept; only rows of the given
        // org are touched.
        return entityManager
            .createQuery("DELETE FROM BuildTestData btd WHERE btd.orgId = :orgId AND btd.createdTs < :cutoffDate")
            .setParameter("orgId", orgId)
            .setParameter("cutoffDate", cutoffDate)
            .executeUpdate()
    }
}
