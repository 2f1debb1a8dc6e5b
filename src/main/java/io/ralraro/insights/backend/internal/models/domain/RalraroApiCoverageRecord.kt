/*
 * One specification a service provides, with the coverage of its operations by the service's tests.
 */
package io.ralraro.insights.backend.internal.models.domain

data class RalraroApiCoverageRecord(
    val type: String? = null,
    val repository: String? = null,
    val branch: String? = null,
    val specification: String,
    val serviceType: String? = null,
    val specId: String? = null,
    val operations: List<RalraroOperationRecord> = emptyList()
)
