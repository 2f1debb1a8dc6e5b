/*
 * Stubbed operations of one week's latest service builds and how often the stubs served them.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

import java.time.LocalDateTime

data class WeeklyStubUsageStat(
    val week: Int,
    val weekStart: LocalDateTime,
    val stubbedOperations: Int,
    val stubCalls: Int
)
