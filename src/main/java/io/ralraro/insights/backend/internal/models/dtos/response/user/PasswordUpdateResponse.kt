/*
 * Confirms a password change.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.user

data class PasswordUpdateResponse(
    val message: String = "Password updated successfully"
)
