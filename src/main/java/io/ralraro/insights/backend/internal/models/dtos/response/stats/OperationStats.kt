/*
 * Operation counts of the latest builds in a window: central repo operations and stubbed ones.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.stats

import io.ralraro.insights.backend.internal.models.dtos.response.chunked.StubOperationsCountBreakDown

data class OperationStats(
    val ralraroCentralRepoReportOperations: Int,
    val stubOperationsCount: StubOperationsCountBreakDown
)
