/*
 * The operation counts and the weekly trend of a window in one response.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

import io.ralraro.insights.backend.internal.models.dtos.response.chunked.StubOperationsCountBreakDown

data class ContractStats(
    val ralraroCentralRepoReportOperations: Int,
    val stubOperationsCount: StubOperationsCountBreakDown,
    val weeklyApiCoverage: List<WeeklyTestCoverageStat>,
    val weeklyConsumerProducerSpecAndOps: List<WeeklyConsumerAndProviderStat>,
    val weeklyStubUsage: List<WeeklyStubUsageStat>
)
