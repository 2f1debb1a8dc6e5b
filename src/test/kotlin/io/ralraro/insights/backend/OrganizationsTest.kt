/*
 * Checks the organization, password and SAML SSO endpoints over MockMvc, each test working on this
 * instance's orgId and an email built from it. Every request carries a jwt cookie, with superAdmin
 * set only where an admin endpoint is exercised. Besides the HTTP answers, the tests inspect state
 * directly. The stored password hash is read through UserRepository and PasswordEncoder, and the
 * SAML registration through RelyingPartyRegistrationRepository, which must follow the saved
 * config's enabled flag.
 */
package io.ralraro.insights.backend

import io.ralraro.insights.backend.internal.models.domain.User
import io.ralraro.insights.backend.obfuscated.UserRepository
import org.hamcrest.Matchers.contains
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.MediaType
import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository
import org.springframework.test.web.servlet.get
import org.springframework.test.web.servlet.post
import org.springframework.test.web.servlet.put

class OrganizationsTest : IntegrationTest() {
    @Autowired
    lateinit var userRepository: UserRepository

    @Autowired
    lateinit var passwordEncoder: PasswordEncoder

    @Autowired
    lateinit var registrations: RelyingPartyRegistrationRepository

    /**
     * Derived from orgId, so each test instance gets its own user.
     */
    private val email = "$orgId@example.com"

    private fun post(path: String, json: String, superAdmin: Boolean = false) = mockMvc.post(path) {
        contentType = MediaType.APPLICATION_JSON
        content = json
        cookie(jwt(superAdmin = superAdmin))
    }

    @Test
    fun `an organization is created, read back with its users and renamed`() {
        // Creating also records userEmail as creator and as a member, as the read below checks.
        post("/api/organizations", """{"orgId":"$orgId","userEmail":"$email","name":"Acme"}""")
            .andExpect { jsonPath("$.id") { value(orgId) }; jsonPath("$.name") { value("Acme") } }
        mockMvc.get("/api/organizations/$orgId") { cookie(jwt()) }.andExpect {
            jsonPath("$.createdBy.email") { value(email) }
            jsonPath("$.users[*].email", contains(email))
        }
        // Posting the same orgId again renames the organization rather than failing. Its response
        // goes unchecked, and only the read after it is asserted.
        post("/api/organizations", """{"orgId":"$orgId","userEmail":"$email","name":"Acme Corp"}""")
        mockMvc.get("/api/organizations/$orgId") { cookie(jwt()) }.andExpect { jsonPath("$.name") { value("Acme Corp") } }
    }

    @Test
    fun `a password changes with the right old password and is refused with a wrong one`() {
        // Saves the user straight to the repository with an encoded hash, so the endpoint has an
        // account to check the old password against.
        transactionTemplate.executeWithoutResult { userRepository.save(User(email = email, passwordHash = passwordEncoder.encode("old-secret"))) }
        // The new password is always new-secret; only the claimed old one varies.
        val change = { old: String -> post("/api/users/password", """{"email":"$email","oldPassword":"$old","newPassword":"new-secret"}""") }

        change("old-secret").andExpect { status { isOk() }; jsonPath("$.message") { exists() } }
        // The same old password now fails with 401 and INVALID_CREDENTIALS, which shows the first
        // call replaced the hash.
        change("old-secret").andExpect { status { isUnauthorized() }; jsonPath("$.errorCode") { value("INVALID_CREDENTIALS") } }
        assertEquals(true, passwordEncoder.matches("new-secret", userRepository.findByEmail(email)?.passwordHash))
    }

    @Test
    fun `a super admin saves, reads and disables the SAML config, and a user is refused`() {
        // The organization has to exist first, because an unknown org answers 404 below.
        post("/api/organizations", """{"orgId":"$orgId","userEmail":"$email","name":"Acme"}""")
        val config = """{"spEntityId":"sp-$orgId","idpEntityId":"idp","metadataUrl":"https://idp.example.com/metadata","enabled":true}"""

        // A token without superAdmin gets 403 with ACCESS_DENIED.
        post("/api/organizations/$orgId/sso-config", config).andExpect { status { isForbidden() }; jsonPath("$.errorCode") { value("ACCESS_DENIED") } }
        post("/api/organizations/$orgId/sso-config", config, superAdmin = true).andExpect { jsonPath("$.enabled") { value(true) } }
        post("/api/organizations/unknown-org/sso-config", config, superAdmin = true).andExpect { status { isNotFound() } }
        // Saving an enabled config registers a relying party under the orgId.
        assertNotNull(registrations.findByRegistrationId(orgId))

        // Disabling keeps the config, which reads back with its spEntityId, but removes the
        // registration.
        mockMvc.put("/api/organizations/$orgId/sso-config/status") { param("status", "false"); cookie(jwt(superAdmin = true)) }
            .andExpect { status { isOk() } }
        mockMvc.get("/api/organizations/$orgId/sso-config") { cookie(jwt(superAdmin = true)) }
            .andExpect { jsonPath("$.spEntityId") { value("sp-$orgId") }; jsonPath("$.enabled") { value(false) } }
        assertNull(registrations.findByRegistrationId(orgId))
        mockMvc.put("/api/organizations/unknown-org/sso-config/status") { param("status", "true"); cookie(jwt(superAdmin = true)) }
            .andExpect { status { isNotFound() } }
    }
}
