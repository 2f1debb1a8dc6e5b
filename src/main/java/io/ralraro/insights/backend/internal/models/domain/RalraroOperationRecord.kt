/*
 * One operation of a reported specification. count is how often a stub served it, and
 * coverageStatus is what an API coverage report says of it.
 */
package io.ralraro.insights.backend.internal.models.domain

data class RalraroOperationRecord(
    val path: String,
    val method: String,
    val responseCode: Int,
    val count: Int = 0,
    val coverageStatus: String? = null
)
