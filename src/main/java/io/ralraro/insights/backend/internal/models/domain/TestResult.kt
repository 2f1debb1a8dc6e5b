/*
 * One test execution read from a build's stored test data: its outcome ("Success", "Failed",
 * "Error" or "Skipped") and how long it ran.
 */
package io.ralraro.insights.backend.internal.models.domain

data class TestResult(
    val testResult: String,
    val duration: Double = 0.0
)
