/*
 * Wraps weekly consumer and provider spec and operation stats in one list field for a response.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.chunked

import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyConsumerAndProviderStat

data class WeeklyConsumerProducerStats(
    val weeklyConsumerProducerSpecAndOps: List<WeeklyConsumerAndProviderStat>
)
