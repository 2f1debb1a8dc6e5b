/*
 * Sends requests to the preauth endpoint with a valid, missing, expired and forged jwt cookie, and
 * checks the 401 error code for each failure. The health endpoint stays open without any cookie.
 */
package io.ralraro.insights.backend

import io.ralraro.insights.backend.obfuscated.TokenService
import jakarta.servlet.http.Cookie
import org.junit.jupiter.api.Test
import org.springframework.test.web.servlet.get

class SecurityTest : IntegrationTest() {
    /**
     * A null cookie sends no cookie at all.
     */
    private fun refused(cookie: Cookie?, errorCode: String) =
        mockMvc.get("/api/orgs/$orgId/preauth") { cookie?.let { cookie(it) } }.andExpect {
            status { isUnauthorized() }
            jsonPath("$.errorCode") { value(errorCode) }
        }

    @Test
    fun `the jwt cookie lets a request in, and a missing, expired or forged one is refused`() {
        mockMvc.get("/api/orgs/$orgId/preauth") { cookie(jwt()) }.andExpect { status { isOk() } }
        mockMvc.get("/actuator/health").andExpect { status { isOk() } }

        refused(null, "AUTHENTICATION_REQUIRED")
        // Signed with the right secret but a negative lifetime, so the token is already expired.
        refused(Cookie("jwt", TokenService(SECRET, -60).generateToken("user@example.com", listOf(orgId), "USER", false)), "TOKEN_EXPIRED")
        // A different secret gives a well-formed token whose signature fails, and its superAdmin
        // claim does not help.
        refused(Cookie("jwt", TokenService("another-secret-that-is-at-least-32-bytes", 60).generateToken("user@example.com", listOf(orgId), "USER", true)), "INVALID_TOKEN")
        refused(Cookie("jwt", "not-a-token"), "INVALID_TOKEN")
    }
}
