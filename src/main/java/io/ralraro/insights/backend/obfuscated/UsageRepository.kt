/*
 * Keeps per-organization usage counters in two tables: a monthly running total in
 * org_current_usage and an append-only log of deltas in org_usage. Each write takes a map of
 * OrgMetricKey to amount and sends one batched statement per entry. getCurrentUsage reads the
 * current month's total.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.OrgMetricKey
import org.springframework.dao.EmptyResultDataAccessException
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Repository
import java.sql.Date

@Repository
class UsageRepository(
    private val jdbcTemplate: NamedParameterJdbcTemplate
): UsageStore {
    /**
     * When the insert hits an existing unique key, it adds instead of inserting: used 10 plus
     * delta 5 gives 15, so repeated calls accumulate rather than overwrite.
     */
    @Suppress("SqlNoDataSourceInspection")
    private val orgCurrentUsageUpsertSql =
        """
            INSERT INTO org_current_usage (org_id, metric, period_start, used)
            VALUES (:org, :metric, :month, :delta)
            ON DUPLICATE KEY UPDATE used = used + VALUES(used)
            """.trimIndent()

    @Suppress("SqlNoDataSourceInspection")
    private val orgUsageInsertSql =
        """
            INSERT INTO org_usage (org_id, metric, ts, delta) VALUES (:org, :metric, NOW(), :delta)
            """.trimIndent()

    /**
     * period_start is matched against the first day of the current month by the database clock, so
     * a total is found only if incrementMonthlyUsage was given that same first-of-month date.
     */
    @Suppress("SqlNoDataSourceInspection")
    private val currentUsageQuerySql =
        """
            SELECT used
            FROM org_current_usage
            WHERE org_id = :org AND metric = :metric AND period_start = DATE_FORMAT(NOW(), '%Y-%m-01')
            """.trimIndent()

    override fun incrementMonthlyUsage(
        usage: Map<OrgMetricKey, Long>,
        month: Date
    ) {
        val params = usage.map {
            mapOf(
                "org" to it.key.orgId,
                "metric" to it.key.metric,
                "month" to month,
                "delta" to it.value
            )
        }.toTypedArray()

        jdbcTemplate.batchUpdate(orgCurrentUsageUpsertSql, params)
    }

    override fun recordUsage(usage: Map<OrgMetricKey, Long>) {
        val params = usage.map {
            mapOf(
                "org" to it.key.orgId,
                "metric" to it.key.metric,
                "delta" to it.value
            )
        }.toTypedArray()

        jdbcTemplate.batchUpdate(orgUsageInsertSql, params)
    }

    override fun getCurrentUsage(
        orgId: String,
        metric: String
    ): Long {
        val params = mapOf(
            "org" to orgId,
            "metric" to metric
        )

        // A missing row and a NULL used value both read as 0.
        return try {
            this.jdbcTemplate.queryForObject(currentUsageQuerySql, params, Long::class.java) ?: 0
        } catch (e: EmptyResultDataAccessException) {
            0
        }
    }
}
