/*
 * One specification a service consumes through stubs, with how often each operation was served.
 */
package io.ralraro.insights.backend.internal.models.domain

data class RalraroStubUsageRecord(
    val type: String? = null,
    val repository: String? = null,
    val branch: String? = null,
    val specification: String,
    val serviceType: String? = null,
    val specId: String? = null,
    val operations: List<RalraroOperationRecord> = emptyList()
)
