/*
 * Counts stub operations per repository kind; the project count defaults to zero.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.chunked

data class StubOperationsCountBreakDown(
    val centralRepOpsCount: Int,
    val projectRepOpsCount: Int = 0
)
