package io.ralraro.insights.backend.internal.models.dtos.response

/**
 * Response containing list of builds for a service
 */
data class BuildListResponse(
    val builds: List<BuildDetails>,
    val total: Int,
    val serviceId: String
)
