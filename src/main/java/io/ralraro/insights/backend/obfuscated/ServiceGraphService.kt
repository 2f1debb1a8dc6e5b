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
        // Maps each service object to the set of specIds it has in the given mode. The same
        // service objects are used later as keys, so getValue always finds them.
        fun specIds(mode: SpecMode) = services.associateWith { service ->
            service.specifications.filter { it.mode == mode }.map { it.specId }.toSet()
        }
        val provided = specIds(SpecMode.PROVIDE)
        val consumed = specIds(SpecMode.CONSUME)
        // The first list holds the other services that provide a specId this one consumes, and the
        // second holds the other services that consume one it provides. The !== check stops a
        // service that both provides and consumes one spec from linking to itself. Example:
        // billing consumes orders.yaml and orders provides it with the same specId, so orders
        // appears in billing's first list and billing in orders' second.
        return services.map { service ->
            ServiceNode(
                service.repo,
                service.repoUrl,
                services.filter { it !== service && provided.getValue(it).any { id -> id in consumed.getValue(service) } }.map { it.repo },
                services.filter { it !== service && consumed.getValue(it).any { id -> id in provided.getValue(service) } }.map { it.repo }
            )
        }
    }
}
