/*
 * Holds one test data record of a build, with its build type and timestamps.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

import io.ralraro.insights.backend.internal.models.domain.BuildType
import java.time.LocalDateTime

/**
 * Both maps are nullable, so either may be absent from a record.
 */
data class TestDataRecord(
    val buildType: BuildType,
    val testData: Map<String, Any>?,
    val ralraroConfig: Map<String, Any?>?,
    val createdAt: LocalDateTime,
    val updatedAt: LocalDateTime
)
