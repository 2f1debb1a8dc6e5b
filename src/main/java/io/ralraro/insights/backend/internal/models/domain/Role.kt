/*
 * The role a user holds in an organization; it becomes the ROLE_ authority of the user's token.
 */
package io.ralraro.insights.backend.internal.models.domain

enum class Role {
    USER,
    ADMIN
}
