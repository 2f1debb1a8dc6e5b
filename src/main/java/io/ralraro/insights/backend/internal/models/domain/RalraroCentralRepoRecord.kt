/*
 * One specification held in a central contract repository, with its operations.
 */
package io.ralraro.insights.backend.internal.models.domain

data class RalraroCentralRepoRecord(
    val specification: String,
    val serviceType: String? = null,
    val specId: String? = null,
    val operations: List<RalraroOperationRecord> = emptyList()
)
