/*
 * Gives the text a central repo specification's id is hashed from: the repository URL and the
 * specification path, so the same contract gets the same id in every build and in the services
 * that provide or consume it.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.CentralRepoSpecification
import org.springframework.stereotype.Component

@Component
class CentralRepoSpecificationIdGenerator {
    fun generate(specification: CentralRepoSpecification): String =
        "${specification.centralRepo.repoUrl}|${specification.specification}"
}
