/*
 * Records usage an organization reports: adds it to the current month's total and logs the delta.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.OrgMetricKey
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import java.sql.Date
import java.time.LocalDate

@Service
class UsageService(private val usageStore: UsageStore) {
    @Transactional
    fun recordUsage(orgId: String, feature: String, used: Long) {
        val usage = mapOf(OrgMetricKey(orgId, feature) to used)
        usageStore.incrementMonthlyUsage(usage, Date.valueOf(LocalDate.now().withDayOfMonth(1)))
        usageStore.recordUsage(usage)
    }
}
