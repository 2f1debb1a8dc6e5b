/*
 * Keeps per-organization usage counters: the monthly running totals and the log of deltas.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.OrgMetricKey
import java.sql.Date

interface UsageStore {
    fun incrementMonthlyUsage(usage: Map<OrgMetricKey, Long>, month: Date)
    fun recordUsage(usage: Map<OrgMetricKey, Long>)
    fun getCurrentUsage(orgId: String, metric: String): Long
}
