/*
 * Bundles one build's test data records with flags about whether the build was likely retriggered.
 */
package io.ralraro.insights.backend.internal.models.dtos.response

data class BuildTestDataWithRetriggerInfo(
    val buildId: String,
    val orgId: String,
    val testDataRecords: List<TestDataRecord>,
    val likelyRetriggered: Boolean,
    val retriggerCount: Int
)
