/*
 * An organization with the user who created it and its member users.
 */
package io.ralraro.insights.backend.internal.models.dtos.organization

import io.ralraro.insights.backend.internal.models.dtos.user.UserInfo

data class OrgWithUsers(
    val id: String,
    val name: String,
    val createdBy: UserInfo,
    val users: List<UserInfo>
)
