/*
 * Posts usage consumption twice, then checks that a super admin sees the per-feature sums while a
 * plain user is refused. It also checks the consumption metric and the root redirect.
 */
package io.ralraro.insights.backend

import org.hamcrest.Matchers.greaterThanOrEqualTo
import org.junit.jupiter.api.Test
import org.springframework.http.MediaType
import org.springframework.test.web.servlet.get
import org.springframework.test.web.servlet.post

class UsageTest : IntegrationTest() {
    /**
     * Each call consumes the given number of api-calls and one seat, and must be answered with
     * 202.
     */
    private fun consume(used: Int) = mockMvc.post("/api/orgs/$orgId/consume") {
        contentType = MediaType.APPLICATION_JSON
        content = """{"consumption":[{"feature":"api-calls","used":$used},{"feature":"seats","used":1}]}"""
        cookie(jwt())
    }.andExpect { status { isAccepted() } }

    @Test
    fun `consumed usage adds up, and only a super admin may query it`() {
        // preauth answers true for this org before any consumption.
        mockMvc.get("/api/orgs/$orgId/preauth") { cookie(jwt()) }.andExpect { content { string("true") } }
        consume(3)
        consume(4)
        // The sums are 3 + 4 = 7 for api-calls and 1 + 1 = 2 for seats.
        mockMvc.get("/api/orgs/$orgId/usage") { cookie(jwt(superAdmin = true)) }.andExpect {
            jsonPath("$.api-calls") { value(7) }
            jsonPath("$.seats") { value(2) }
        }
        mockMvc.get("/api/orgs/$orgId/usage") { cookie(jwt()) }.andExpect { status { isForbidden() } }
        // A lower bound rather than an exact count, since the metric counts consume calls across
        // the running context, not just this test's two.
        mockMvc.get("/api/metrics/ingestion") { cookie(jwt()) }
            .andExpect { jsonPath("$.usageConsumption.count") { value(greaterThanOrEqualTo(2.0)) } }
    }

    @Test
    fun `the root redirects to the dashboard`() {
        mockMvc.get("/").andExpect { redirectedUrl("/dashboard") }
    }
}
