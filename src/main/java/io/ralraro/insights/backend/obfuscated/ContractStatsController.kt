/*
 * Serves three read-only GET endpoints under /api/contracts, and each one binds an OrgDataRequest
 * from the query string. Each passes the org id, the start and end dates converted with
 * toUtcLocalDateTime, and the branch to ContractStatsService. The service result is wrapped in a
 * 200 response without being inspected, so failures surface only as exceptions thrown by the
 * service or by the date conversion.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.request.OrgDataRequest
import io.ralraro.insights.backend.internal.models.dtos.response.stats.ContractStats
import io.ralraro.insights.backend.internal.models.dtos.response.stats.OperationStats
import io.ralraro.insights.backend.internal.models.dtos.response.stats.WeeklyTrend
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/contracts")
@Qualifier("ralraro.Stats")
class ContractStatsController(private val contractStatsService: ContractStatsService) {

    @GetMapping("/stats")
    fun getStats(orgDataRequest: OrgDataRequest): ResponseEntity<OperationStats> {
        return ResponseEntity.ok(
            contractStatsService.getStats(
                orgDataRequest.orgId,
                orgDataRequest.startDate.toUtcLocalDateTime(),
                orgDataRequest.endDate.toUtcLocalDateTime(),
                orgDataRequest.branch
            )
        )
    }

    /**
     * The arguments are the same as for getStats; only the service method and the WeeklyTrend
     * result type differ.
     */
    @GetMapping("/trends")
    fun getTrends(orgDataRequest: OrgDataRequest): ResponseEntity<WeeklyTrend> {
        return ResponseEntity.ok(
            contractStatsService.getTrends(
                orgDataRequest.orgId,
                orgDataRequest.startDate.toUtcLocalDateTime(),
                orgDataRequest.endDate.toUtcLocalDateTime(),
                orgDataRequest.branch
            )
        )
    }

    /**
     * Mapped to the empty path, so this handles GET /api/contracts itself, alongside /stats and
     * /trends.
     */
    @GetMapping("")
    fun getContractStats(orgDataRequest: OrgDataRequest): ResponseEntity<ContractStats> {
        return ResponseEntity.ok(
            contractStatsService.getContractStats(
                orgDataRequest.orgId,
                orgDataRequest.startDate.toUtcLocalDateTime(),
                orgDataRequest.endDate.toUtcLocalDateTime(),
                orgDataRequest.branch
            )
        )
    }
}
