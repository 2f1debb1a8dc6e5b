/*
 * Lists the latest build of each service in a window with what it provides and consumes.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.servicelisting.ServiceListing
import io.ralraro.insights.backend.internal.models.enums.SpecMode
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import java.time.LocalDateTime

@Service
@Transactional(readOnly = true)
class ServiceListingService(private val serviceStore: ServiceStore) {
    /**
     * partition splits on PROVIDE alone, so a specification in any other mode counts as consumed.
     */
    fun getServiceListing(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String?): List<ServiceListing> =
        serviceStore.findLatestServices(orgId, startDate, endDate, branch).map { service ->
            val (provided, consumed) = service.specifications.partition { it.mode == SpecMode.PROVIDE }
            // Only provided operations feed the two middle counts, and an operation counts as
            // covered only when its coverageStatus is exactly "covered". A provided spec with one
            // "covered" and one "not covered" operation gives 2 and 1. The last count is every
            // consumed operation, whatever its status.
            ServiceListing(
                service.repo,
                service.repoUrl,
                service.branchName,
                service.createdAt,
                provided.map { it.specification },
                consumed.map { it.specification },
                provided.sumOf { it.operations.size },
                provided.sumOf { spec -> spec.operations.count { it.coverageStatus == "covered" } },
                consumed.sumOf { it.operations.size }
            )
        }
}
