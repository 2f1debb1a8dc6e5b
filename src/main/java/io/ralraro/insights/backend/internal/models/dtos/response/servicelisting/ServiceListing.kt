/*
 * One service's latest build in a window: the specifications it provides and consumes and its
 * operation counts.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicelisting

import java.time.LocalDateTime

data class ServiceListing(
    val name: String,
    val repoUrl: String,
    val branch: String,
    val lastBuildTs: LocalDateTime,
    val providedSpecifications: List<String>,
    val consumedSpecifications: List<String>,
    val providedOperations: Int,
    val coveredOperations: Int,
    val stubbedOperations: Int
)
