/*
 * A user's email with the current password and the one to replace it.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.user

data class PasswordUpdateRequest(
    val email: String,
    val oldPassword: String,
    val newPassword: String
)
