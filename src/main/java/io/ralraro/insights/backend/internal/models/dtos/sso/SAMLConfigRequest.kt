/*
 * The SAML configuration an organization's super admin saves.
 */
package io.ralraro.insights.backend.internal.models.dtos.sso

data class SAMLConfigRequest(
    val spEntityId: String,
    val idpEntityId: String,
    val metadataUrl: String,
    val certificate: String? = null,
    val enabled: Boolean = false
)
