/*
 * Lists central-repo operations for one organization within a date window and a branch. Without
 * @RequestBody, Spring fills OrgDataRequest from the request's query parameters. The start and end
 * dates pass through toUtcLocalDateTime before they reach OperationsService.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.request.OrgDataRequest
import io.ralraro.insights.backend.internal.models.dtos.response.operations.CentralRepoOperationList
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RestController

@Qualifier("ralraro.Operations")
@RestController
class OperationsController(
    private val operationsService: OperationsService
) {
    @GetMapping("/api/contracts/operations")
    fun listOperations(request: OrgDataRequest): ResponseEntity<List<CentralRepoOperationList>> {
        // The service result is returned as 200 unchanged; any exception from conversion or the
        // service propagates to Spring's error handling.
        return ResponseEntity.ok(
            operationsService.getOperations(
                orgId = request.orgId,
                startTime = request.startDate.toUtcLocalDateTime(),
                endTime = request.endDate.toUtcLocalDateTime(),
                branch = request.branch
            )
        )
    }
}
