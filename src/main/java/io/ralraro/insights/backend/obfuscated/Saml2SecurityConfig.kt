/*
 * Sets up SAML 2 login, logout and metadata for Spring Security unless the trial profile is
 * active. The repository bean builds an in-memory registration store and seeds it from a
 * configured metadata URI. configure wires login, logout and metadata into an HttpSecurity, using
 * a given repository or the configurer's default lookup. Both read the active profiles through the
 * injected environment.
 */
package io.ralraro.insights.backend.obfuscated

import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.context.annotation.Primary
import org.springframework.context.annotation.Profile
import org.springframework.core.env.Environment
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.config.annotation.web.configurers.saml2.Saml2LoginConfigurer
import org.springframework.security.config.annotation.web.configurers.saml2.Saml2LogoutConfigurer
import org.springframework.security.config.annotation.web.configurers.saml2.Saml2MetadataConfigurer
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrations
import org.springframework.security.web.authentication.AuthenticationSuccessHandler

@Configuration
open class Saml2SecurityConfig {

    private val logger = LoggerFactory.getLogger(Saml2SecurityConfig::class.java)

    /**
     * Primary makes this bean win when several registration repositories exist, and Profile leaves
     * the bean out when trial is active.
     */
    @Bean
    @Primary
    @Profile("!trial")
    open fun relyingPartyRegistrationRepository(): RelyingPartyRegistrationRepository {
        if (isTrialProfile()) {
            logger.info("Trial profile is active, skipping SAML configuration registration")
            // Gives a lookup that returns null for every id, so no SAML party is ever found.
            return RelyingPartyRegistrationRepository(::resolveNoRegistration)
        }

        val repository = InMemoryRelyingPartyRegistrationRepository()
        // Seeding failures are logged rather than thrown, so a possibly empty repository is still
        // returned and startup goes on.
        initializeDefaultRegistration(repository)
        return repository
    }

    @Autowired
    private lateinit var environment: Environment

    /**
     * Not a bean: the caller passes its HttpSecurity and success handler. With trial active, it
     * returns before any SAML setup.
     */
    open fun configure(http: HttpSecurity, successHandler: AuthenticationSuccessHandler, repository: RelyingPartyRegistrationRepository? = null) {
        if (isTrialProfile()) return

        // Calling saml2Metadata, even with a configurer that changes nothing, still turns on the
        // metadata endpoint.
        http.saml2Login { c -> configureLogin(successHandler, repository, c) }
            .saml2Logout { c -> configureLogout(c) }
            .saml2Metadata { c -> configureMetadata(c) }
    }

    private fun isTrialProfile(): Boolean {
        return environment.activeProfiles.contains("trial")
    }

    private fun resolveNoRegistration(registrationId: String): RelyingPartyRegistration? {
        return null
    }

    private fun initializeDefaultRegistration(repository: InMemoryRelyingPartyRegistrationRepository) {
        // The metadata is fetched and parsed while the bean is built; a missing or blank property
        // leaves the repository empty.
        val metadataUri = environment.getProperty(
            "spring.security.saml2.relyingparty.registration.okta.assertingparty.metadata-uri"
        )
        if (!metadataUri.isNullOrBlank()) {
            try {
                // The registration gets a fixed id, so a later add with that id replaces it.
                val defaultRegistration = RelyingPartyRegistrations.fromMetadataLocation(metadataUri)
                    .registrationId("okta")
                    .build()
                repository.addRegistration(defaultRegistration)
            } catch (ex: Exception) {
                logger.error("Failed to initialize default registration from application.yml", ex)
            }
        }
    }

    private fun configureLogin(
        handler: AuthenticationSuccessHandler,
        repository: RelyingPartyRegistrationRepository?,
        configurer: Saml2LoginConfigurer<HttpSecurity>
    ) {
        configurer.successHandler(handler)
        // With no repository given, the configurer keeps its default way of finding one.
        if (repository != null) {
            configurer.relyingPartyRegistrationRepository(repository)
        }
    }

    private fun configureLogout(configurer: Saml2LogoutConfigurer<HttpSecurity>) {
        // Logout is triggered at this path instead of the default one.
        configurer.logoutUrl("/logout/saml2")
    }

    private fun configureMetadata(configurer: Saml2MetadataConfigurer<HttpSecurity>) {
        // Keeps the default metadata endpoint settings
    }

    /**
     * Adds add and remove to Spring's lookup-only repository interface so that registrations can
     * change at runtime.
     */
    interface MutableRelyingPartyRegistrationRepository : RelyingPartyRegistrationRepository {
        fun add(registration: RelyingPartyRegistration)
        fun remove(registrationId: String)
    }
}
