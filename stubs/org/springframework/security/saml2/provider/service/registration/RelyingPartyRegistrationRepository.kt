/*
 * Stand-in for Spring Security's SAML2 service-provider module (see RelyingPartyRegistration):
 * looks a registration up by its id.
 */
package org.springframework.security.saml2.provider.service.registration

fun interface RelyingPartyRegistrationRepository {
    fun findByRegistrationId(registrationId: String): RelyingPartyRegistration?
}
