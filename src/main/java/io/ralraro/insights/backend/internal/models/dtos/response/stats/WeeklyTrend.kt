/*
 * Week by week coverage, provider/consumer and stub usage figures of a window.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

data class WeeklyTrend(
    val weeklyApiCoverage: List<WeeklyTestCoverageStat>,
    val weeklyConsumerProducerSpecAndOps: List<WeeklyConsumerAndProviderStat>,
    val weeklyStubUsage: List<WeeklyStubUsageStat>
)
