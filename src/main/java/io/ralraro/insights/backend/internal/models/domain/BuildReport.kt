/*
 * Holds a build report that Jackson builds through the annotated constructor. validate() first
 * requires at least one of the three Ralraro report lists. It then maps each coverage and
 * stub-usage record to a BuildReportSpec tagged with its report kind. One ValidationException
 * carries a line for every spec whose isInvalid() is true.
 */
package io.ralraro.insights.backend.internal.models.domain

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import io.ralraro.insights.backend.obfuscated.ValidationException
import java.time.ZonedDateTime

data class BuildReport @JsonCreator constructor(
    @JsonProperty("repo") val repo: String,
    @JsonProperty("repoId") val repoId: String,
    @JsonProperty("repoUrl") val repoUrl: String,
    @JsonProperty("branch") val branch: String,
    @JsonProperty("branchName") val branchName: String,
    @JsonProperty("buildId") val buildId: String,
    @JsonProperty("buildDefinitionId") val buildDefinitionId: String,
    @JsonProperty("orgId") val orgId: String,
    @JsonProperty("createdAt") val createdAt: ZonedDateTime,
    @JsonProperty("sonarHost") val sonarHost: String? = null,
    @JsonProperty("sonarProjectKey") val sonarProjectKey: String? = null,
    @JsonProperty("ralraroConfigPath") val ralraroConfigPath: String? = null,
    @JsonProperty("ralraroCoverage") val ralraroCoverage: List<RalraroApiCoverageRecord>? = null,
    @JsonProperty("ralraroStubUsage") val ralraroStubUsage: List<RalraroStubUsageRecord>? = null,
    @JsonProperty("ralraroCentralRepoReport") val ralraroCentralRepoReport: List<RalraroCentralRepoRecord>? = null,
    @JsonProperty("ralraroTestData") val ralraroTestData: Map<String, Any>? = null,
    @JsonProperty("ralraroConfig") val ralraroConfig: Map<String, Any>? = null
) {
    fun validate() {
        // An empty list is not null, so a report with ralraroCoverage = [] passes this check,
        // and ralraroTestData and ralraroConfig do not count.
        if (ralraroCentralRepoReport == null && ralraroCoverage == null && ralraroStubUsage == null)
            throw ValidationException("Build report should contain at least one of these 3 properties set: ralraroCoverage, ralraroStubUsage, ralraroCentralRepoReport")

        // Runs only after the presence check passes, and central repo records are not checked by
        // it.
        validateSpecRepoAndBranchIfProviderIsGit()
    }

    private fun validateSpecRepoAndBranchIfProviderIsGit() {
        val errorMessages = mutableListOf<String>()

        // A null list adds no specs, so a report with only ralraroCentralRepoReport produces no
        // errors here.
        val specsFromCoverage = ralraroCoverage?.map { coverage ->
            BuildReportSpec(
                type = coverage.type,
                repository = coverage.repository,
                branch = coverage.branch,
                specification = coverage.specification,
                reportType = "api coverage report"
            )
        } ?: emptyList()

        val specsFromStubUsage = ralraroStubUsage?.map { stubUsage ->
            BuildReportSpec(
                type = stubUsage.type,
                repository = stubUsage.repository,
                branch = stubUsage.branch,
                specification = stubUsage.specification,
                reportType = "stub usage report"
            )
        } ?: emptyList()

        (specsFromCoverage + specsFromStubUsage).forEach { spec ->
            if (spec.isInvalid()) {
                // Each invalid spec adds exactly one line, with the field names from
                // missingFields() joined by commas.
                errorMessages.add(
                    "The ${spec.reportType} for specification '${spec.specification}' has the " +
                        "following fields missing or null: ${spec.missingFields().joinToString(", ")}"
                )
            }
        }

        // Errors are gathered across both lists first, so two invalid specs give one exception
        // with two newline-separated messages rather than failing on the first.
        if (errorMessages.isNotEmpty()) {
            throw ValidationException(
                errorMessages.joinToString("\n")
            )
        }
    }

}
