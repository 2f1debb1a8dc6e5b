package io.ralraro.insights.backend.internal.models.dtos.response

import io.ralraro.insights.backend.internal.models.domain.BuildType

import java.time.LocalDateTime

/**
 * Lightweight response for build test data existence check.
 *
 * @property buildId The unique build identifier
 * @property buildType The type of the build
 * @property hasTestData Whether test data exists for this build
 * @property hasConfig Whether a config exists for this build
 * @property createdTs Build creation timestamp
 * @property updatedTs Last update timestamp
 */
data class BuildTestDataSummary(
    val buildId: String,
    val buildType: BuildType,
    val hasTestData: Boolean,
    val hasConfig: Boolean,
    val createdTs: LocalDateTime,
    val updatedTs: LocalDateTime
)
