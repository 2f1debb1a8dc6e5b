/*
 * Tests the build-report ingest endpoints through MockMvc, then reads stored builds back over the
 * query endpoints. Reports come from the inherited report() helper. The refused path posts them as
 * JSON, while the read-back test writes them with store(), which skips the licence check that a
 * posted valid report runs into. Every query passes this instance's orgId and a jwt cookie for it,
 * so the builds are scoped to the org the test wrote under.
 */
package io.ralraro.insights.backend

import com.fasterxml.jackson.databind.ObjectMapper
import io.ralraro.insights.backend.internal.models.domain.RalraroApiCoverageRecord
import io.ralraro.insights.backend.internal.models.domain.RalraroCentralRepoRecord
import org.hamcrest.Matchers.containsString
import org.hamcrest.Matchers.hasSize
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.http.MediaType
import org.springframework.test.web.servlet.get
import org.springframework.test.web.servlet.post

class IngestTest : IntegrationTest() {
    @Autowired
    lateinit var objectMapper: ObjectMapper

    /**
     * Serialises the body with the context's ObjectMapper, so the JSON has the shape the
     * controllers deserialise. It sends no jwt cookie, yet the calls below still reach validation
     * and the licence check rather than answering 401.
     */
    private fun post(path: String, body: Any) = mockMvc.post(path) {
        contentType = MediaType.APPLICATION_JSON
        content = objectMapper.writeValueAsString(body)
    }

    @Test
    fun `a report missing a git spec's repository answers with the validation error`() {
        // A git-type coverage record with a branch and a specification but no repository, which
        // the build-report endpoint must answer with 400.
        val spec = RalraroApiCoverageRecord(type = "git", branch = "main", specification = "orders.yaml")
        post("/api/build-report", report("b-invalid", "orders", coverage = listOf(spec)))
            .andExpect { status { isBadRequest() } }
        // report() leaves coverage, stub usage and central repo data all null here, and the github
        // endpoint answers 400 for such an empty report.
        post("/api/github-build-report", report("b-empty", "orders"))
            .andExpect { status { isBadRequest() } }
    }

    @Test
    fun `a valid report is refused at the licence check, and is timed`() {
        // An empty coverage list passes validation, so the request reaches the licence check,
        // whose exception escapes MockMvc as a thrown exception rather than as a response.
        val exception = assertThrows<Exception> { post("/api/build-report", report("b-refused", "orders", coverage = emptyList())) }
        // Walks the cause chain until a null cause, since the licence message may be wrapped; the
        // test passes if any link's message mentions "key".
        assertTrue(generateSequence<Throwable>(exception) { it.cause }.any { it.message.orEmpty().contains("key") })
        // Zero builds for this orgId shows that the refused report was not stored.
        mockMvc.get("/api/builds") { param("orgId", orgId); cookie(jwt()) }
            .andExpect { jsonPath("$.builds", hasSize<Any>(0)) }
        mockMvc.get("/api/metrics/ingestion") { cookie(jwt()) }
            .andExpect { jsonPath("$.availableTimers", org.hamcrest.Matchers.hasItem("ralraro.builds.ingestion")) }
    }

    @Test
    fun `stored central repo and service reports are read back`() {
        // With a central repo record, report() sets ralraroConfigPath to null, and store() routes
        // the report through saveCentralRepoBuild and saveCentralRepo.
        store(report("b-central", "contracts", centralRepo = listOf(RalraroCentralRepoRecord("orders.yaml", "HTTP", null, listOf(operation("/orders"), operation("/items"))))))
        // Two operations, one covered and one not, give a coverage of 1 of 2 = 50.0. The test data
        // nests by path, method, status and list, and store() saves it through
        // BuildTestDataService.
        store(report("b-service", "orders", coverage = listOf(RalraroApiCoverageRecord(specification = "orders.yaml", operations = listOf(operation("/orders", coverageStatus = "covered"), operation("/items", coverageStatus = "not covered")))),
            testData = mapOf("orders" to mapOf("GET" to mapOf("200" to mapOf("list" to listOf(mapOf("testResult" to "Success", "duration" to 1.0))))))))

        mockMvc.get("/api/central-repo/builds") { param("orgId", orgId); cookie(jwt()) }
            .andExpect { jsonPath("$.builds[0].id") { value("b-central") } }
        mockMvc.get("/api/builds/b-service") { param("orgId", orgId); cookie(jwt()) }
            .andExpect { jsonPath("$.totalOperations") { value(2) }; jsonPath("$.apiCoverage") { value(50.0) } }
        mockMvc.get("/api/builds/b-service/test-data") { param("orgId", orgId); cookie(jwt()) }
            .andExpect { jsonPath("$.testDataRecords[0].testData.orders.GET") { exists() } }
        // The date range spans any createdAt a test can set, so the filter excludes nothing and
        // both paths come back, in any order.
        mockMvc.get("/api/contracts/operations") {
            param("orgId", orgId); param("startDate", "2000-01-01T00:00:00Z"); param("endDate", "2100-01-01T00:00:00Z"); cookie(jwt())
        }.andExpect { jsonPath("$[0].operations[*].path", org.hamcrest.Matchers.containsInAnyOrder("/orders", "/items")) }
            .andExpect { content { string(containsString("orders.yaml")) } }
    }
}
