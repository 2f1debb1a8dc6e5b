package io.ralraro.insights.backend.internal.models.domain

/**
 * Internal domain model for test execution statistics.
 *
 * This model contains test counts without test names or paths.
 *
 * **Calculation Logic:**
 * - Coverage defaults to (Success Count / Total Tests) × 100%, or 0.0 when there are no tests
 *
 * **No Test Exposure:**
 * Only counts are stored, no individual test names or paths
 *
 * @property totalTests Total number of tests executed
 * @property successCount Number of successful tests
 * @property failureCount Number of failed tests
 * @property errorCount Number of tests that ended in an error
 * @property skippedCount Number of skipped tests
 * @property totalCoveragePercentage Coverage percentage
 */
data class TestSummary(
    val totalTests: Int,
    val successCount: Int,
    val failureCount: Int,
    val errorCount: Int,
    val skippedCount: Int,
    val totalCoveragePercentage: Double = if (totalTests > 0) (successCount.toDouble() / totalTests) * 100 else 0.0
)
