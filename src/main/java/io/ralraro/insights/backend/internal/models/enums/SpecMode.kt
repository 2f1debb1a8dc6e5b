/*
 * Whether a service provides a specification (its coverage report) or consumes it (its stubs).
 */
package io.ralraro.insights.backend.internal.models.enums

enum class SpecMode {
    PROVIDE,
    CONSUME
}
