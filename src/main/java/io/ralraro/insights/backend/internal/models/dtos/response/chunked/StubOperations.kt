/*
 * Wraps a stub operation count breakdown under one response field.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.chunked

data class StubOperations(
    val stubOperationsCount: StubOperationsCountBreakDown
)
