/*
 * Gives an organization's current month usage of every metric it has reported.
 */
package io.ralraro.insights.backend.obfuscated

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate
import org.springframework.stereotype.Service

@Service
class UsageQueryService(private val usageStore: UsageStore, private val jdbcTemplate: NamedParameterJdbcTemplate) {
    fun queryUsage(orgId: String): Map<String, Long> =
        jdbcTemplate.queryForList(
            "SELECT DISTINCT metric FROM org_current_usage WHERE org_id = :org", mapOf("org" to orgId), String::class.java
        ).associateWith { usageStore.getCurrentUsage(orgId, it) }
}
