/*
 * Names a user by id and email.
 */
package io.ralraro.insights.backend.internal.models.dtos.user

data class UserInfo(
    val id: String,
    val email: String
)
