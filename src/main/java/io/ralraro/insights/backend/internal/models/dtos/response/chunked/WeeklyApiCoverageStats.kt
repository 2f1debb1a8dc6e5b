/*
 * Wraps a list of weekly test coverage stats as one response field.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.chunked

import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyTestCoverageStat

data class WeeklyApiCoverageStats(
    val weeklyApiCoverage: List<WeeklyTestCoverageStat>
)
