/*
 * Stand-in for Spring Security's SAML2 service-provider module (see RelyingPartyRegistration):
 * starts a registration from the asserting party's metadata location. The metadata is not
 * fetched, since the identity provider is not rebuilt here.
 */
package org.springframework.security.saml2.provider.service.registration

object RelyingPartyRegistrations {
    @JvmStatic
    fun fromMetadataLocation(metadataLocation: String) = RelyingPartyRegistration.Builder(metadataLocation)
}
