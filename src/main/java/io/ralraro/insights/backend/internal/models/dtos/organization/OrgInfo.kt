/*
 * Names an organization by id and name.
 */
package io.ralraro.insights.backend.internal.models.dtos.organization

data class OrgInfo(
    val id: String,
    val name: String
)
