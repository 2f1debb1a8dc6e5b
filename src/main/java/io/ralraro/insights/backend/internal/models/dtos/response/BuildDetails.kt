package io.ralraro.insights.backend.internal.models.dtos.response

/**
 * Detailed information about a specific build
 *
 * Used by: BuildListResponse
 */
data class BuildDetails(
    val id: String,
    val buildNumber: String,
    val serviceId: String,
    val serviceName: String,
    val status: String,
    val timestamp: String,
    val commitId: String,
    val apiCoverage: Double,
    val totalOperations: Int,
    val stubUsage: Double
)
