/*
 * Creates an organization, or renames it when orgId names an existing one; userEmail is the user
 * who creates it.
 */
package io.ralraro.insights.backend.internal.models.dtos.organization

data class OrgUpsertRequest(
    val orgId: String? = null,
    val userEmail: String,
    val name: String
)
