/*
 * Links the latest service builds of a window: a service that consumes a specification another
 * one provides (the same specId) depends on that provider.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.servicegraph.ServiceNode
import io.ralraro.insights.backend.internal.models.enums.SpecMode
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import java.time.LocalDateTime

@Service
@Transactional(readOnly = true)
class ServiceGraphService(private val serviceStore: ServiceStore) {
    fun getServiceGraph(orgId: String, startDate: LocalDateTime, endDate: LocalDateTime, branch: String?): List<ServiceNode> {
        val services = serviceStore.findLatestServices(orgId, startDate, endDate, branch)
        val specIds = services.associateWith { service ->
            SpecMode.entries.associateWith { mode -> service.specifications.filter { it.mode == mode }.map { it.specId }.toSet() }
        }
        return services.map { service ->
            val own = specIds.getValue(service)
            ServiceNode(
                service.repo,
                service.repoUrl,
                services.filter { it !== service && specIds.getValue(it).getValue(SpecMode.PROVIDE).any { id -> id in own.getValue(SpecMode.CONSUME) } }.map { it.repo },
                services.filter { it !== service && specIds.getValue(it).getValue(SpecMode.CONSUME).any { id -> id in own.getValue(SpecMode.PROVIDE) } }.map { it.repo }
            )
        }
    }
}
