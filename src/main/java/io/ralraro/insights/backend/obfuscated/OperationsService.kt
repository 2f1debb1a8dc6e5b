/*
 * Lists the operations of each central repo's latest build in a window.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.operations.CentralRepoOperation
import io.ralraro.insights.backend.internal.models.dtos.response.operations.CentralRepoOperationList
import org.springframework.stereotype.Service
import java.time.LocalDateTime

/**
 * Turns each repo from findLatestRepos into one flat list: every operation of every specification
 * becomes a CentralRepoOperation that carries its specification's id and path next to its own
 * path, method and response code.
 */
@Service
class OperationsService(private val centralRepoStore: CentralRepoRepository) {
    /**
     * Repos keep the order findLatestRepos gives. A repo with specifications of 2 and 3 operations
     * yields one entry with 5, and a repo without specifications yields an entry with an empty
     * list.
     */
    fun getOperations(orgId: String, startTime: LocalDateTime, endTime: LocalDateTime, branch: String?): List<CentralRepoOperationList> =
        centralRepoStore.findLatestRepos(orgId, startTime, endTime, branch).map { repo ->
            CentralRepoOperationList(repo.repoName, repo.repoUrl, repo.branch, repo.specifications.flatMap { spec ->
                spec.operations.map { CentralRepoOperation(spec.specId, spec.specification, it.path, it.method, it.responseCode) }
            })
        }
}
