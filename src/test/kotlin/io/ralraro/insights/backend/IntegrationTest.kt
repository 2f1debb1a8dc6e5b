/*
 * Shared base for the integration tests. It boots the full Spring context with MockMvc and a fixed
 * jwt secret, and gives each subclass a fresh orgId, a jwt cookie maker, a BuildReport builder and
 * a way to store a report without the HTTP ingest. jwt() signs with the context's own
 * TokenService, so its tokens pass the application's cookie check. store() invokes private save
 * methods of BuildReportService2 by reflection inside a TransactionTemplate transaction, then
 * saves any test data separately.
 */
package io.ralraro.insights.backend

import io.ralraro.insights.backend.internal.models.domain.BuildReport
import io.ralraro.insights.backend.internal.models.domain.RalraroApiCoverageRecord
import io.ralraro.insights.backend.internal.models.domain.RalraroCentralRepoRecord
import io.ralraro.insights.backend.internal.models.domain.RalraroOperationRecord
import io.ralraro.insights.backend.internal.models.domain.RalraroStubUsageRecord
import io.ralraro.insights.backend.obfuscated.BuildReportService2
import io.ralraro.insights.backend.obfuscated.BuildTestDataService
import io.ralraro.insights.backend.obfuscated.TokenService
import jakarta.servlet.http.Cookie
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.test.util.AopTestUtils
import org.springframework.test.web.servlet.MockMvc
import org.springframework.transaction.support.TransactionTemplate
import java.time.ZonedDateTime
import java.util.UUID

/** Starts the Spring context against MariaDB, behind the licence check that main() runs. */
@SpringBootTest(properties = ["jwt.secret=${IntegrationTest.SECRET}"])
@AutoConfigureMockMvc
abstract class IntegrationTest {
    @Autowired
    lateinit var mockMvc: MockMvc

    @Autowired
    lateinit var tokenService: TokenService

    @Autowired
    lateinit var buildReportService: BuildReportService2

    @Autowired
    lateinit var buildTestDataService: BuildTestDataService

    @Autowired
    lateinit var transactionTemplate: TransactionTemplate

    /**
     * Fresh for every test instance, and JUnit makes one instance per test method by default, so
     * each test writes under an org no other test queries.
     */
    val orgId = "org-" + UUID.randomUUID()

    /**
     * Puts the single orgId in the token's org list. role may be null, and superAdmin opens the
     * admin-only endpoints.
     */
    fun jwt(user: String = "user@example.com", role: String? = "USER", superAdmin: Boolean = false) =
        Cookie("jwt", tokenService.generateToken(user, listOf(orgId), role, superAdmin))

    /**
     * The positional arguments are the repo, the repo plus "-id", a git URL built from the repo,
     * the branch twice, the build id, a fixed definition id and the orgId.
     */
    fun report(
        buildId: String,
        repo: String,
        createdAt: ZonedDateTime = ZonedDateTime.now(),
        branch: String = "main",
        coverage: List<RalraroApiCoverageRecord>? = null,
        stubUsage: List<RalraroStubUsageRecord>? = null,
        centralRepo: List<RalraroCentralRepoRecord>? = null,
        testData: Map<String, Any>? = null
    ) = BuildReport(
        repo, "$repo-id", "https://git.example.com/acme/$repo.git", branch, branch, buildId, "definition-1", orgId, createdAt,
        ralraroConfigPath = if (centralRepo == null) "ralraro.yaml" else null,
        ralraroCoverage = coverage, ralraroStubUsage = stubUsage, ralraroCentralRepoReport = centralRepo, ralraroTestData = testData
    )

    /**
     * Every operation is GET with response 200; only the path, count and coverageStatus vary.
     */
    fun operation(path: String, count: Int = 0, coverageStatus: String? = null) =
        RalraroOperationRecord(path, "GET", 200, count, coverageStatus)

    /**
     * Stores a report the way saveBuildReport does past its licence check, which the licence
     * stand-in always refuses: the same private store methods in one transaction, then the test data.
     */
    fun store(report: BuildReport) {
        // Unwraps the Spring proxy so that reflection runs on the real bean. Proxy interceptors
        // are bypassed, so any transaction has to come from transactionTemplate below.
        val target = AopTestUtils.getTargetObject<BuildReportService2>(buildReportService)
        // Picks the first declared method by name alone, so each name used must be unique in
        // BuildReportService2. A build method's Long result is the id passed on to the matching
        // save.
        fun call(name: String, vararg args: Any) = BuildReportService2::class.java.declaredMethods.first { it.name == name }
            .apply { isAccessible = true }.invoke(target, *args) as Long
        // Both saves share one transaction, so a failure in the second rolls back the build row as
        // well.
        transactionTemplate.executeWithoutResult {
            if (report.ralraroCentralRepoReport != null) call("saveCentralRepo", report, call("saveCentralRepoBuild", report))
            else call("saveService", report, call("saveServiceBuild", report))
        }
        // Test data is saved after that transaction and outside it, and only for reports that
        // carry some.
        if (report.ralraroTestData != null) buildTestDataService.saveBuildReport(report)
    }

    companion object {
        /**
         * Fed into the context's jwt.secret property and reused by SecurityTest to sign tokens the
         * app accepts. Both secrets in these tests are at least 32 bytes long.
         */
        const val SECRET = "integration-test-secret-of-at-least-32-bytes"
    }
}
