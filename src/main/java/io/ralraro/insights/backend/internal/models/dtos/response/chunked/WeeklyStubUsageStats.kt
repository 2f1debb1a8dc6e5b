/*
 * Wraps a list of weekly stub usage stats as one response field.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.chunked

import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyStubUsageStat

data class WeeklyStubUsageStats(
    val weeklyStubUsage: List<WeeklyStubUsageStat>
)
