/*
 * Checks the contracts endpoints against five builds stored over two weeks: central repo c-1, two
 * builds of orders a week apart, payments on a feature branch, and billing, which stubs
 * orders.yaml from the same contracts repository that orders declares. The expected values show
 * that only each service's latest build counts, that the branch parameter narrows results, and
 * that the graph links a consumer to the provider of the same specification.
 */
package io.ralraro.insights.backend

import io.ralraro.insights.backend.internal.models.domain.RalraroApiCoverageRecord
import io.ralraro.insights.backend.internal.models.domain.RalraroCentralRepoRecord
import io.ralraro.insights.backend.internal.models.domain.RalraroStubUsageRecord
import org.hamcrest.Matchers.contains
import org.hamcrest.Matchers.empty
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.springframework.test.web.servlet.ResultActionsDsl
import org.springframework.test.web.servlet.get
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

class ContractsTest : IntegrationTest() {
    /**
     * The start is fourteen days back in whole seconds. The window runs from here to fourteen days
     * later and holds every build, on days 1, 2, 9 and 10.
     */
    private val start = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).minusDays(14)
    /**
     * The coverage and stub records share this URL, so orders and billing name the same
     * specification.
     */
    private val contracts = "git@git.example.com:acme/contracts.git"

    /**
     * Builds one provided orders.yaml spec with one operation /orders/i per status, so
     * provides("covered", "not covered") gives 2 operations, 1 of them covered.
     */
    private fun provides(vararg statuses: String) = listOf(RalraroApiCoverageRecord(
        "git", contracts, "main", "orders.yaml",
        operations = statuses.mapIndexed { i, status -> operation("/orders/$i", coverageStatus = status) }
    ))

    @BeforeEach
    fun storeTwoWeeks() {
        store(report("c-1", "contracts", start.plusDays(1), centralRepo = listOf(
            RalraroCentralRepoRecord("orders.yaml", operations = listOf(operation("/orders/0"), operation("/orders/1")))
        )))
        // o-1 and o-2 are a week apart. o-2 is the latest orders build and covers both of its
        // operations.
        store(report("o-1", "orders", start.plusDays(2), coverage = provides("covered", "not covered")))
        store(report("o-2", "orders", start.plusDays(9), coverage = provides("covered", "covered")))
        // payments is the only build on feature, and its spec names no repository.
        store(report("p-1", "payments", start.plusDays(10), branch = "feature", coverage = listOf(
            RalraroApiCoverageRecord(specification = "payments.yaml", operations = listOf(operation("/pay")))
        )))
        // billing stubs /orders/0 of the contracts orders.yaml, and that stub is called 5 times.
        store(report("b-1", "billing", start.plusDays(10), stubUsage = listOf(
            RalraroStubUsageRecord("git", contracts, "main", "orders.yaml", operations = listOf(operation("/orders/0", count = 5)))
        )))
    }

    /**
     * Dates are sent as ISO instants, and branch is sent only when given.
     */
    private fun get(path: String, branch: String? = null): ResultActionsDsl = mockMvc.get(path) {
        param("orgId", orgId)
        param("startDate", start.toInstant().toString())
        param("endDate", start.plusDays(14).toInstant().toString())
        branch?.let { param("branch", it) }
        cookie(jwt())
    }

    @Test
    fun `stats count central repo and stubbed operations`() {
        get("/api/contracts/stats").andExpect {
            // The 2 is c-1's two operations, and the 1 is billing's one stubbed operation from the
            // central repository. On feature only payments remains, and it has neither.
            jsonPath("$.ralraroCentralRepoReportOperations") { value(2) }
            jsonPath("$.stubOperationsCount.centralRepOpsCount") { value(1) }
            jsonPath("$.stubOperationsCount.projectRepOpsCount") { value(0) }
        }
        get("/api/contracts/stats", "feature").andExpect {
            jsonPath("$.ralraroCentralRepoReportOperations") { value(0) }
            jsonPath("$.stubOperationsCount.centralRepOpsCount") { value(0) }
        }
    }

    @Test
    fun `trends bucket the latest builds by week and the branch narrows them`() {
        get("/api/contracts/trends").andExpect {
            // Trace: the first week holds o-1 with 2 operations, 1 covered. The second week holds
            // o-2 with 2 covered operations plus payments' /pay, 3 operations in all. On main,
            // payments drops out, leaving 2 and 2.
            jsonPath("$.weeklyApiCoverage[*].totalOperations", contains(2, 3))
            jsonPath("$.weeklyApiCoverage[*].coveredOperations", contains(1, 2))
            // In the second week the provided specs are orders.yaml from o-2 and payments.yaml.
            // The one consumer operation and its 5 calls are billing's stub.
            jsonPath("$.weeklyConsumerProducerSpecAndOps[1].providerSpecs") { value(2) }
            jsonPath("$.weeklyConsumerProducerSpecAndOps[1].consumerOperations") { value(1) }
            jsonPath("$.weeklyStubUsage[*].stubCalls", contains(0, 5))
        }
        get("/api/contracts/trends", "main").andExpect { jsonPath("$.weeklyApiCoverage[*].totalOperations", contains(2, 2)) }
        get("/api/contracts").andExpect {
            // The combined view repeats the stats count and the weekly stub figures.
            jsonPath("$.ralraroCentralRepoReportOperations") { value(2) }
            jsonPath("$.weeklyStubUsage[*].stubbedOperations", contains(0, 1))
        }
    }

    /**
     * The central repo operations come from c-1 in its order. feature has no central repo build,
     * so that list is empty.
     */
    @Test
    fun `operations, the service graph and the listing come from the latest builds`() {
        get("/api/contracts/operations").andExpect { jsonPath("$[0].operations[*].path", contains("/orders/0", "/orders/1")) }
        get("/api/contracts/operations", "feature").andExpect { jsonPath("$", empty<Any>()) }
        get("/api/contracts/serviceGraph").andExpect {
            // billing consumes orders.yaml and orders provides it, so each names the other.
            // payments provides a spec that nobody consumes.
            jsonPath("$[?(@.name == 'billing')].providers[*]", contains("orders"))
            jsonPath("$[?(@.name == 'orders')].consumers[*]", contains("billing"))
            jsonPath("$[?(@.name == 'payments')].consumers[*]", empty<Any>())
        }
        get("/api/contracts/serviceListing", "main").andExpect {
            // main drops payments, and the rows come ordered by repo name. orders shows 2 covered
            // because only o-2, its latest build, counts, not o-1's 1.
            jsonPath("$[*].name", contains("billing", "orders"))
            jsonPath("$[1].coveredOperations") { value(2) }
            jsonPath("$[0].stubbedOperations") { value(1) }
        }
    }
}
