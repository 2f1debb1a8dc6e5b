/*
 * The operations of one central repo's latest build in a window, each with the specification it
 * belongs to.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.operations

data class CentralRepoOperationList(
    val repoName: String,
    val repoUrl: String,
    val branch: String,
    val operations: List<CentralRepoOperation>
)

data class CentralRepoOperation(
    val specId: String,
    val specification: String,
    val path: String,
    val method: String,
    val responseCode: Int
)
