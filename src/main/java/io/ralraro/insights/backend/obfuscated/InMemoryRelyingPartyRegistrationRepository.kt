/*
 * Keeps SAML relying-party registrations in a concurrent map keyed by registration id, so they can
 * be looked up, added and removed while the application runs.
 */
package io.ralraro.insights.backend.obfuscated

import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration
import java.util.concurrent.ConcurrentHashMap

class InMemoryRelyingPartyRegistrationRepository :
    Saml2SecurityConfig.MutableRelyingPartyRegistrationRepository {

    val registrations = ConcurrentHashMap<String, RelyingPartyRegistration>()

    override fun findByRegistrationId(registrationId: String): RelyingPartyRegistration? {
        // An unknown id gives null.
        return registrations[registrationId]
    }

    override fun add(registration: RelyingPartyRegistration) {
        // A registration with an id already present replaces the old one.
        registrations[registration.registrationId] = registration
    }

    override fun remove(registrationId: String) { registrations.remove(registrationId) }

    /**
     * Works like add, but a null registration is ignored.
     */
    fun addRegistration(registration: RelyingPartyRegistration?) { registration?.let { registrations[it.registrationId] = it } }
}
