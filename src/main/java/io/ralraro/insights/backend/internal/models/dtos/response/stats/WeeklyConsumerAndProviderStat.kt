/*
 * Specifications and operations provided and consumed in one week's latest service builds.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

import java.time.LocalDateTime

data class WeeklyConsumerAndProviderStat(
    val week: Int,
    val weekStart: LocalDateTime,
    val providerSpecs: Int,
    val providerOperations: Int,
    val consumerSpecs: Int,
    val consumerOperations: Int
)
