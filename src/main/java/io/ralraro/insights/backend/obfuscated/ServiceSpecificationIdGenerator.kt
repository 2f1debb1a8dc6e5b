/*
 * Gives the text a service specification's id is hashed from, in the same form as
 * CentralRepoSpecificationIdGenerator: the repository the specification comes from, or the
 * service's own when none is named, and the specification path.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ServiceSpecification
import org.springframework.stereotype.Component

@Component
class ServiceSpecificationIdGenerator {
    fun generate(specification: ServiceSpecification): String =
        "${specification.repoUrl ?: specification.service.repoUrl}|${specification.specification}"
}
