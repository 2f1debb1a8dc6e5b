/*
 * Wraps a single count of central repo report operations as a response field.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.chunked

data class CentralRepoOperations(
    val ralraroCentralRepoReportOperations: Int
)
