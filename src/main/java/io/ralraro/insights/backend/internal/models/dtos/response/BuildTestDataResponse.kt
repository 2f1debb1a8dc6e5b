package io.ralraro.insights.backend.internal.models.dtos.response

/**
 * Response containing all test data for a build.
 *
 * Structure:
 * - Explicit buildId and orgId (top-level only)
 * - List of test data records
 *
 * @property buildId The unique build identifier
 * @property orgId The organization identifier
 * @property testDataRecords List of test data records
 */
data class BuildTestDataResponse(
    val buildId: String,
    val orgId: String,
    val testDataRecords: List<TestDataRecord>
)
