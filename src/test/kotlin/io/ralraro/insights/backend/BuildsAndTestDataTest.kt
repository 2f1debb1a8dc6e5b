/*
 * Checks the build listing and test-data endpoints against two builds stored before each test,
 * calling them through MockMvc with the organization id and the jwt() cookie. b-1 of service
 * orders and b-2 of service billing carry test results only, with no coverage, so every expected
 * count traces back to the data in storeTwoBuilds.
 */
package io.ralraro.insights.backend

import org.hamcrest.Matchers.containsInAnyOrder
import org.hamcrest.Matchers.hasSize
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.springframework.test.web.servlet.ResultActionsDsl
import org.springframework.test.web.servlet.delete
import org.springframework.test.web.servlet.get

class BuildsAndTestDataTest : IntegrationTest() {
    /**
     * One test execution as the report nests it: an outcome and a duration.
     */
    private fun result(outcome: String, duration: Double) = mapOf("testResult" to outcome, "duration" to duration)

    @BeforeEach
    fun storeTwoBuilds() {
        // b-1 holds four executions over two paths: orders GET 200 with Success 2.0 and Failed
        // 9.0, and items POST 201 with Error 5.0 and Success 1.0.
        store(report("b-1", "orders", coverage = emptyList(), testData = mapOf(
            "orders" to mapOf("GET" to mapOf("200" to mapOf("list" to listOf(result("Success", 2.0), result("Failed", 9.0))))),
            "items" to mapOf("POST" to mapOf("201" to mapOf("create" to listOf(result("Error", 5.0), result("Success", 1.0)))))
        )))
        // b-2 holds one Success of 3.0 on invoices, so it shows up only in the listings and the
        // history.
        store(report("b-2", "billing", coverage = emptyList(), testData = mapOf(
            "invoices" to mapOf("GET" to mapOf("200" to mapOf("list" to listOf(result("Success", 3.0)))))
        )))
    }

    /**
     * Every request carries the organization and the cookie, and any extra pairs become query
     * parameters.
     */
    private fun get(path: String, vararg params: Pair<String, String>): ResultActionsDsl = mockMvc.get(path) {
        param("orgId", orgId)
        params.forEach { param(it.first, it.second) }
        cookie(jwt())
    }

    /**
     * Listing by serviceId or by the services path narrows the result to that service's builds,
     * and an unknown build id answers 404.
     */
    @Test
    fun `builds are listed per organization and per service and found by id`() {
        get("/api/builds").andExpect { jsonPath("$.builds[*].id", containsInAnyOrder("b-1", "b-2")) }
        get("/api/builds", "serviceId" to "orders").andExpect { jsonPath("$.builds[*].id", containsInAnyOrder("b-1")) }
        get("/api/services/billing/builds").andExpect { jsonPath("$.builds[*].id", containsInAnyOrder("b-2")) }
        get("/api/builds/b-2").andExpect { jsonPath("$.serviceName") { value("billing") } }
        get("/api/builds/unknown").andExpect { status { isNotFound() } }
    }

    /**
     * b-1 is stored as a SERVICE build, so asking for its CENTRAL_REPO data gives 404. Its four
     * executions are counted across both paths.
     */
    @Test
    fun `build test data is read by build, type, executions and history, and deleted`() {
        get("/api/build-test-data/b-1").andExpect { jsonPath("$.testDataRecords[0].buildType") { value("SERVICE") } }
        get("/api/build-test-data/b-1/type/SERVICE").andExpect { jsonPath("$.testData.items.POST") { exists() } }
        get("/api/build-test-data/b-1/type/CENTRAL_REPO").andExpect { status { isNotFound() } }
        get("/api/build-test-data/b-1/test-executions").andExpect { jsonPath("$", hasSize<Any>(4)) }
        get("/api/build-test-data/history").andExpect { jsonPath("$[*].buildId", containsInAnyOrder("b-1", "b-2")) }
        // Checks through the service directly, between two identical reads, that b-1 has test data
        // before it is deleted.
        assert(buildTestDataService.hasTestData("b-1", orgId))
        get("/api/build-test-data/b-1/test-executions").andExpect { jsonPath("$", hasSize<Any>(4)) }

        // The first delete answers 204 and removes every execution, and a second delete of the
        // same build answers 404.
        mockMvc.delete("/api/build-test-data/b-1") { param("orgId", orgId); cookie(jwt()) }.andExpect { status { isNoContent() } }
        get("/api/build-test-data/b-1/test-executions").andExpect { jsonPath("$", hasSize<Any>(0)) }
        mockMvc.delete("/api/build-test-data/b-1") { param("orgId", orgId); cookie(jwt()) }.andExpect { status { isNotFound() } }
    }

    /**
     * contains is ordered, so the two slowest must come as 9.0 then 5.0. The orders path counts 2
     * tests because it has two executions.
     */
    @Test
    fun `test data views summarize, filter and rank a build's tests`() {
        get("/api/test-data/b-1/summary").andExpect {
            // b-1's four executions are Success twice, Failed once and Error once.
            jsonPath("$.totalTests") { value(4) }; jsonPath("$.successCount") { value(2) }
            jsonPath("$.failureCount") { value(1) }; jsonPath("$.errorCount") { value(1) }
        }
        get("/api/test-data/b-1/failed-tests").andExpect { jsonPath("$[*].duration", containsInAnyOrder(9.0)) }
        get("/api/test-data/b-1/error-tests").andExpect { jsonPath("$[*].duration", containsInAnyOrder(5.0)) }
        get("/api/test-data/b-1/paths").andExpect { jsonPath("$", containsInAnyOrder("orders", "items")) }
        get("/api/test-data/b-1/paths/items/tests").andExpect { jsonPath("$[*].testResult", containsInAnyOrder("Error", "Success")) }
        get("/api/test-data/b-1/coverage-by-path").andExpect { jsonPath("$.orders.totalTests") { value(2) } }
        get("/api/test-data/b-1/slowest-tests", "limit" to "2").andExpect { jsonPath("$[*].duration", org.hamcrest.Matchers.contains(9.0, 5.0)) }
        get("/api/test-data/unknown/summary").andExpect { status { isNotFound() } }
    }
}
