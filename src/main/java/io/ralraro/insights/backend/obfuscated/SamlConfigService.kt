/*
 * Reads and saves an organization's SAML configuration and keeps the relying-party registrations
 * in step: an enabled configuration is registered under the organization's id, a disabled one is
 * removed. Saved configurations are registered once the application is ready. Under the trial
 * profile there is no registration repository and only the stored configuration changes.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Organization
import io.ralraro.insights.backend.internal.models.domain.SAMLConfig
import org.springframework.beans.factory.ObjectProvider
import org.springframework.boot.context.event.ApplicationReadyEvent
import org.springframework.context.event.EventListener
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrations
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
@Transactional
class SamlConfigService(
    private val organizationRepository: OrganizationRepository,
    private val registrationRepository: ObjectProvider<RelyingPartyRegistrationRepository>
) {
    @EventListener(ApplicationReadyEvent::class)
    fun registerSavedConfigs() = organizationRepository.findAllWithSamlConfig().forEach { register(it) }

    fun findSsoConfig(orgId: String): SAMLConfig? = organizationRepository.findById(orgId)?.getSAMLConfig()

    fun saveSsoConfig(
        orgId: String, spEntityId: String, idpEntityId: String, metadataUrl: String, certificate: String?, enabled: Boolean
    ): SAMLConfig? {
        val organization = organizationRepository.findById(orgId) ?: return null
        organization.addSAMLConfig(spEntityId, idpEntityId, metadataUrl, certificate, enabled)
        register(organization)
        return organization.getSAMLConfig()
    }

    fun updateSsoConfigStatus(orgId: String, status: Boolean): Boolean {
        val organization = organizationRepository.findById(orgId)
        if (organization?.getSAMLConfig() == null) return false
        organization.enableSAMLConfig(status)
        register(organization)
        return true
    }

    private fun register(organization: Organization) {
        val repository = registrationRepository.ifAvailable as? Saml2SecurityConfig.MutableRelyingPartyRegistrationRepository ?: return
        val config = organization.getSAMLConfig() ?: return
        if (config.enabled) {
            repository.add(
                RelyingPartyRegistrations.fromMetadataLocation(config.metadataUrl)
                    .registrationId(organization.id)
                    .entityId(config.spEntityId)
                    .build()
            )
        } else repository.remove(organization.id)
    }
}
