/*
 * Builds BuildDetails summaries from stored build records for listing and lookup. Service builds
 * come from serviceBuildRepository by repo or by id, and each one's coverage and stub-usage JSON
 * strings are parsed to count operations, compute rounded percentages and pick a status. Central
 * repo builds get fixed labels, "success", 100 coverage and 0 stub usage, and only their operation
 * count is read from reportData. The parsing helpers catch every exception, log it and return
 * zero, so malformed JSON lowers the figures instead of failing the request.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import io.ralraro.insights.backend.internal.models.domain.CentralRepoBuild
import io.ralraro.insights.backend.internal.models.domain.ServiceBuild
import io.ralraro.insights.backend.internal.models.dtos.response.BuildDetails
import io.ralraro.insights.backend.internal.models.dtos.response.BuildListResponse
import java.time.format.DateTimeFormatter
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Service

@Service
class BuildReportService(
    private val serviceBuildRepository: ServiceBuildRepository,
    private val centralRepoBuildRepository: CentralRepoBuildRepository
) {
    /**
     * One ObjectMapper instance is reused by every parsing helper through readTree.
     */
    private val objectMapper = ObjectMapper()
    private val logger = LoggerFactory.getLogger(BuildReportService::class.java)
    
    /**
     * Returns at most limit recent builds, 50 by default, and the count passed on is the size of
     * this returned list, not a total held in storage.
     */
    fun listServiceBuilds(repoName: String, orgId: String, limit: Int = 50): BuildListResponse {
        val builds = serviceBuildRepository.findRecentByRepoName(repoName, orgId, limit)
        val buildDetails = builds.map { build -> build.toServiceBuildDetails() }
        return BuildListResponse(buildDetails, buildDetails.size, repoName)
    }
    
    fun listOrgBuilds(orgId: String, limit: Int = 50): BuildListResponse {
        val buildDetails = serviceBuildRepository.findRecentByOrgId(orgId, limit).map { build -> build.toServiceBuildDetails() }
        return BuildListResponse(buildDetails, buildDetails.size, orgId)
    }

    /**
     * The lookup matches both buildId and orgId, and null comes back when nothing matches.
     */
    fun findBuildDetails(buildId: String, orgId: String): BuildDetails? {
        val build = serviceBuildRepository.findByBuildIdAndOrgId(buildId, orgId)
        return build?.toServiceBuildDetails()
    }

    /**
     * The third BuildListResponse field is the constant "central-repo" here, where
     * listServiceBuilds passes the repo name it was asked for.
     */
    fun listCentralBuilds(orgId: String, limit: Int = 50): BuildListResponse {
        val builds = centralRepoBuildRepository.listRecentByOrg(orgId, limit)
        val details = builds.map { build -> build.toCentralBuildDetails() }
        return BuildListResponse(details, details.size, "central-repo")
    }
    
    private fun ServiceBuild.toServiceBuildDetails(): BuildDetails {
        val apiCoverage = this.apiCoverageReportData
        val stubUsage = this.stubUsageReportData
        
        // Each counter parses the same JSON string separately, and either one yields 0 when the
        // string is null or fails to parse.
        val totalOperations = if (apiCoverage != null) countTotalOperations(apiCoverage) else 0
        val coveredOperations = if (apiCoverage != null) countCoveredOperations(apiCoverage) else 0
        // Math.rint rounds to a whole number with halves going to even, so 7 covered of 9 gives
        // 77.78 and then 78.0, while 1 of 8 gives 12.5 and then 12.0; no operations gives 0.0 and
        // avoids dividing by zero.
        val coveragePercent = if (totalOperations > 0) {
            Math.rint((coveredOperations * 100.0) / totalOperations)
        } else {
            0.0
        }
        
        val stubUsagePercent = if (stubUsage != null) calculateStubUsage(stubUsage) else 0.0
        
        // Status is decided from the total operation count, not the covered count, and the
        // timestamp is formatted as ISO local date-time with no offset.
        return BuildDetails(
            this.buildId,
            this.buildId,  // Use buildId as identifier
            this.repoName,
            this.repoName,
            determineStatus(apiCoverage, stubUsage, totalOperations),
            this.buildTs.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
            abbreviateBuildId(this.repoUrl, this.buildId),
            coveragePercent,
            totalOperations,
            stubUsagePercent
        )
    }
    
    /**
     * Every central build is reported as "success" with 100.0 coverage and 0.0 stub usage whatever
     * its data holds.
     */
    private fun CentralRepoBuild.toCentralBuildDetails(): BuildDetails {
        return BuildDetails(
            this.buildId,
            this.buildId,
            "central-repo",
            "Central Repository",
            "success",
            this.buildTs.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
            abbreviateBuildId(this.repoUrl, this.buildId),
            100.0,
            countReportOperations(this.reportData),
            0.0
        )
    }
    
    private fun countTotalOperations(coverageData: String): Int {
        return try {
            val rootNode = objectMapper.readTree(coverageData)
            // Accepts either a bare JSON array of API entries or an object whose "apiCoverage"
            // field holds one, and any other shape counts as 0.
            val apiCoverage = when {
                rootNode.isArray -> rootNode
                rootNode.has("apiCoverage") -> rootNode.get("apiCoverage")
                else -> null
            }
            
            apiCoverage?.let { coverage ->
                if (coverage.isArray) {
                    var total = 0
                    for (apiNode in coverage) {
                        val operationsNode = apiNode.get("operations")
                        // Entries without an "operations" array add nothing, so two APIs with 3
                        // and 2 operations plus one entry without operations give 5.
                        total += if (operationsNode != null && operationsNode.isArray) {
                            operationsNode.size()
                        } else {
                            0
                        }
                    }
                    total
                } else 0
            } ?: 0
        } catch (e: Exception) {
            logger.error("Error parsing API coverage data for total operations", e)
            0
        }
    }
    
    private fun countCoveredOperations(coverageData: String): Int {
        return try {
            val rootNode = objectMapper.readTree(coverageData)
            val apiCoverage = when {
                rootNode.isArray -> rootNode
                rootNode.has("apiCoverage") -> rootNode.get("apiCoverage")
                else -> null
            }
            
            apiCoverage?.let { coverage ->
                if (coverage.isArray) {
                    var total = 0
                    for (apiNode in coverage) {
                        val operationsNode = apiNode.get("operations")
                        // An operation counts only when its "coverageStatus" text is exactly
                        // "covered", and a missing field gives null, which never matches.
                        if (operationsNode != null && operationsNode.isArray) {
                            total += operationsNode
                                .count { operation -> operation.get("coverageStatus")?.asText() == "covered" }
                        }
                    }
                    total
                } else 0
            } ?: 0
        } catch (e: Exception) {
            logger.error("Error parsing API coverage data for covered operations", e)
            0
        }
    }
    
    private fun calculateStubUsage(stubUsageData: String): Double {
        try {
            val rootNode = objectMapper.readTree(stubUsageData)
            // The stub report takes the same two shapes as coverage, a bare array or an object
            // with a "stubUsage" field.
            val stubUsage = when {
                rootNode.isArray -> rootNode
                rootNode.has("stubUsage") -> rootNode.get("stubUsage")
                else -> null
            }
            
            if (stubUsage != null && stubUsage.isArray) {
                var totalOperations = 0
                var usedOperations = 0
                
                for (apiNode in stubUsage) {
                    val operationsNode = apiNode.get("operations")
                    if (operationsNode != null && operationsNode.isArray) {
                        operationsNode.forEach { operationNode ->
                            totalOperations++
                            val countNode = operationNode.get("count")
                            // An operation counts as used when its "count" is above zero, and a
                            // missing count is read as 0, so counts 0, 2, 0 and 1 across four
                            // operations give 2 used and 50.0.
                            if ((countNode?.asInt() ?: 0) > 0) {
                                usedOperations++
                            }
                        }
                    }
                }
                
                return if (totalOperations > 0) Math.rint((usedOperations * 100.0) / totalOperations) else 0.0
            }
        } catch (e: Exception) {
            logger.error("Error parsing stub usage data", e)
        }
        
        return 0.0
    }
    
    /**
     * take(8) keeps the first eight characters, or the whole id when it is shorter.
     */
    private fun abbreviateBuildId(repoUrl: String?, buildId: String): String {
        return buildId.take(8)
    }
    
    private fun countReportOperations(reportData: String): Int {
        try {
            val rootNode = objectMapper.readTree(reportData)
            val arrayNode = when {
                rootNode.isArray -> rootNode
                // "apiCoverage" is checked before "stubUsage", so an object with both fields
                // counts only the coverage operations.
                rootNode.has("apiCoverage") -> rootNode.get("apiCoverage")
                rootNode.has("stubUsage") -> rootNode.get("stubUsage")
                else -> null
            }
            
            if (arrayNode == null || !arrayNode.isArray) return 0
            
            var total = 0
            for (itemNode in arrayNode) {
                val operationsNode = itemNode.get("operations")
                total += if (operationsNode != null && operationsNode.isArray) operationsNode.size() else 0
            }
            return total
        } catch (e: Exception) {
            // Only the exception message is logged here, while the other helpers pass the whole
            // exception to the logger.
            logger.error("Error parsing report data for operation count: ${e.message}")
            return 0
        }
    }
    
    /**
     * The first matching branch wins. Both reports present with 5 operations gives "success",
     * coverage only with 5 gives "partial", and any case with 0 operations gives "failed". Because
     * the caller passes 0 when coverage is null, a build with only stub data ends up "failed".
     */
    private fun determineStatus(apiCoverage: String?, stubUsage: String?, operationCount: Int): String {
        return when {
            apiCoverage != null && stubUsage != null && operationCount > 0 -> "success"
            apiCoverage != null && operationCount > 0 -> "partial" // Has coverage but maybe no stub usage
            operationCount == 0 -> "failed" // No operations found
            apiCoverage == null && stubUsage == null -> "failed" // No data at all
            else -> "partial" // Partial data
        }
    }
}
