/*
 * Distinguishes a build of a single service from a central repository build.
 */
package io.ralraro.insights.backend.internal.models.domain

enum class BuildType {
    SERVICE,
    CENTRAL_REPO
}
