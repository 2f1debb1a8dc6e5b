/*
 * One flat row of CentralRepoRepository.loadLatestRows: a central repo snapshot, one of its
 * specifications and one operation of it, built through CentralRepoRowMapping.
 */
package io.ralraro.insights.backend.internal.models.domain

import java.time.LocalDateTime

data class CentralRepoRow(
    val centralRepoId: Long,
    val orgId: String,
    val repoId: String,
    val repoName: String,
    val repoUrl: String,
    val branch: String,
    val buildTs: LocalDateTime,
    val serviceSpecificationId: Long,
    val specId: String,
    val specPath: String,
    val type: String?,
    val operationId: Long,
    val operationKey: String,
    val path: String,
    val method: String,
    val responseCode: Int
)
