/*
 * Stand-in for Spring Security's SAML2 service-provider module, which no registry here serves
 * (nor OpenSAML). It holds only what this project uses: a registration with its id, service
 * provider entity id and asserting party metadata location. The identity provider is a sign-in
 * service and is not rebuilt.
 */
package org.springframework.security.saml2.provider.service.registration

class RelyingPartyRegistration private constructor(
    val registrationId: String,
    val entityId: String?,
    val assertingPartyMetadataLocation: String
) {
    class Builder internal constructor(private val metadataLocation: String) {
        private var registrationId: String? = null
        private var entityId: String? = null

        fun registrationId(registrationId: String) = apply { this.registrationId = registrationId }

        fun entityId(entityId: String) = apply { this.entityId = entityId }

        fun build() = RelyingPartyRegistration(
            requireNotNull(registrationId) { "registrationId is required" }, entityId, metadataLocation
        )
    }
}
