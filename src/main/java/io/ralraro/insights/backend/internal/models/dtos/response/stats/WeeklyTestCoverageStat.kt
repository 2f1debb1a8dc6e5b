/*
 * Provided operations of one week's latest service builds, and how many of them are covered.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

import java.time.LocalDateTime

data class WeeklyTestCoverageStat(
    val week: Int,
    val weekStart: LocalDateTime,
    val totalOperations: Int,
    val coveredOperations: Int
)
