/*
 * Adds two GET endpoints under the same /api/contracts base as ContractStatsController. One
 * returns a list of ServiceNode from ServiceGraphService, and the other returns a list of
 * ServiceListing from ServiceListingService. Both bind an OrgDataRequest from query parameters and
 * pass the org id, the two dates converted with toUtcLocalDateTime, and the branch. Each returns
 * the list as is with status 200.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.request.OrgDataRequest
import io.ralraro.insights.backend.internal.models.dtos.response.servicegraph.ServiceNode
import io.ralraro.insights.backend.internal.models.dtos.response.servicelisting.ServiceListing
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

/**
 * Shares the /api/contracts prefix with ContractStatsController, so paths added here must not
 * clash with /stats, /trends or the empty path mapped there.
 */
@RestController
@RequestMapping("/api/contracts")
@Qualifier("ralraro.Services")
class ServiceController(
    private val serviceGraphService: ServiceGraphService,
    private val serviceListingService: ServiceListingService
) {

    @GetMapping("/serviceGraph")
    fun getServiceGraph(orgDataRequest: OrgDataRequest): ResponseEntity<List<ServiceNode>> {
        return ResponseEntity.ok(
            serviceGraphService.getServiceGraph(
                orgDataRequest.orgId,
                orgDataRequest.startDate.toUtcLocalDateTime(),
                orgDataRequest.endDate.toUtcLocalDateTime(),
                orgDataRequest.branch
            )
        )
    }

    /**
     * The call shape is the same as getServiceGraph, but it goes to the second injected service
     * and returns its list unchanged.
     */
    @GetMapping("/serviceListing")
    fun getServiceListing(orgDataRequest: OrgDataRequest): ResponseEntity<List<ServiceListing>> {
        return ResponseEntity.ok(
            serviceListingService.getServiceListing(
                orgDataRequest.orgId,
                orgDataRequest.startDate.toUtcLocalDateTime(),
                orgDataRequest.endDate.toUtcLocalDateTime(),
                orgDataRequest.branch
            )
        )
    }
}
