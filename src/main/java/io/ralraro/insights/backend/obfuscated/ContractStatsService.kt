/*
 * Computes the contract figures of an organization in a window from the latest central repo and
 * service builds: the operation counts, and per week the coverage of provided operations, the
 * provided and consumed specifications and the stub usage.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import io.ralraro.insights.backend.internal.models.dtos.response.chunked.StubOperationsCountBreakDown
import io.ralraro.insights.backend.internal.models.dtos.response.stats.ContractStats
import io.ralraro.insights.backend.internal.models.dtos.response.stats.OperationStats
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyConsumerAndProviderStat
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyStubUsageStat
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyTestCoverageStat
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyTrend
import io.ralraro.insights.backend.internal.models.enums.SpecMode
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import java.time.LocalDateTime

/**
 * Every public method runs in a read-only transaction. Calls between the methods bypass the Spring
 * proxy and join the caller's transaction.
 */
@Service
@Transactional(readOnly = true)
class ContractStatsService(
    private val centralRepoStore: CentralRepoRepository,
    private val serviceStore: ServiceStore
) {
    /**
     * Stubbed operations count as central ones when their specification comes from a central repo
     * built in the window, and as project ones otherwise.
     */
    fun getStats(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String?): OperationStats {
        // These are the URLs of central repos whose latest build falls in the window, kept as a
        // set for membership tests.
        val centralRepoUrls = centralRepoStore.findLatestRepos(orgId, startDate, endDate, branch).map { it.repoUrl }.toSet()
        val stubbed = specifications(orgId, startDate, endDate, branch, SpecMode.CONSUME)
        // For example, two consumed specifications with 3 operations from a central URL and 2 with
        // a null URL give 3 central and 5 − 3 = 2 project operations.
        val centralCount = stubbed.filter { it.repoUrl in centralRepoUrls }.sumOf { it.operations.size }
        // The central repo operation count comes from the store, not from the stubbed
        // specifications.
        return OperationStats(
            centralRepoStore.countOperations(orgId, startDate, endDate, branch),
            StubOperationsCountBreakDown(centralCount, stubbed.sumOf { it.operations.size } - centralCount)
        )
    }

    fun getTrends(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String?): WeeklyTrend {
        // The store is queried once per week index, each time for that week's latest service
        // builds.
        val weeks = weeksBetween(startDate, endDate).map { week ->
            val weekStart = startDate.plusWeeks(week.toLong())
            // The last week is clipped to endDate. In a 10-day window, week 1 runs from day 7 to
            // day 10 instead of day 14.
            val weekEnd = minOf(weekStart.plusWeeks(1), endDate)
            // Each week's specifications are fetched once and reused by all three series below.
            Triple(week, weekStart, serviceStore.findLatestServices(orgId, weekStart, weekEnd, branch).flatMap { it.specifications })
        }
        return WeeklyTrend(
            weeks.map { (week, weekStart, specs) ->
                val provided = specs.filter { it.mode == SpecMode.PROVIDE }.flatMap { it.operations }
                // Only the exact lowercase status "covered" counts as covered.
                WeeklyTestCoverageStat(week, weekStart, provided.size, provided.count { it.coverageStatus == "covered" })
            },
            weeks.map { (week, weekStart, specs) ->
                val (provided, consumed) = specs.partition { it.mode == SpecMode.PROVIDE }
                // The partition splits the specifications into PROVIDE and the rest, so any mode
                // other than PROVIDE counts as consumed.
                WeeklyConsumerAndProviderStat(
                    week, weekStart,
                    provided.size, provided.sumOf { it.operations.size },
                    consumed.size, consumed.sumOf { it.operations.size }
                )
            },
            weeks.map { (week, weekStart, specs) ->
                val stubbed = specs.filter { it.mode == SpecMode.CONSUME }.flatMap { it.operations }
                // stubCalls adds up how often each stubbed operation was served.
                WeeklyStubUsageStat(week, weekStart, stubbed.size, stubbed.sumOf { it.count })
            }
        )
    }

    fun getContractStats(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String?): ContractStats {
        // The store is queried again by each of these two calls.
        val stats = getStats(orgId, startDate, endDate, branch)
        val trends = getTrends(orgId, startDate, endDate, branch)
        return ContractStats(
            stats.ralraroCentralRepoReportOperations,
            stats.stubOperationsCount,
            trends.weeklyApiCoverage,
            trends.weeklyConsumerProducerSpecAndOps,
            trends.weeklyStubUsage
        )
    }

    /**
     * This selects specifications of the given mode from the latest service builds across the
     * whole window.
     */
    private fun specifications(
        orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String?, mode: SpecMode
    ): List<ServiceSpecification> =
        serviceStore.findLatestServices(orgId, startDate, endDate, branch).flatMap { it.specifications }.filter { it.mode == mode }
}
