/*
 * An organization's saved SAML configuration.
 */
package io.ralraro.insights.backend.internal.models.dtos.sso

/**
 * Carries SAMLConfigRequest's fields, but certificate and enabled have no defaults here.
 */
data class SAMLConfigResponse(
    val spEntityId: String,
    val idpEntityId: String,
    val metadataUrl: String,
    val certificate: String?,
    val enabled: Boolean
)
