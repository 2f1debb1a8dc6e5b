/*
 * Stores build reports as JSON strings through the repository and reads them back as response
 * records. saveBuildReport serializes the test data and config with the shared ObjectMapper before
 * calling upsert. The read methods parse those strings back into maps, and a null column stays
 * null. getTestResults builds on getTestDataRecord and hands the parsed map to TestDataService to
 * turn into a flat list. Summaries and age-based deletion pass straight through to the repository
 * without parsing any JSON.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import io.ralraro.insights.backend.internal.models.domain.BuildReport
import io.ralraro.insights.backend.internal.models.domain.BuildTestData
import io.ralraro.insights.backend.internal.models.domain.BuildType
import io.ralraro.insights.backend.internal.models.domain.TestResult
import io.ralraro.insights.backend.internal.models.dtos.response.BuildTestDataResponse
import io.ralraro.insights.backend.internal.models.dtos.response.BuildTestDataSummary
import io.ralraro.insights.backend.internal.models.dtos.response.BuildTestDataWithRetriggerInfo
import io.ralraro.insights.backend.internal.models.dtos.response.TestDataRecord
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

@Service
@Qualifier("ralraro.BuildTestDataService")
class BuildTestDataService(
    private val repository: BuildTestDataRepository,
    private val objectMapper: ObjectMapper
) {

    private val logger: Logger = LoggerFactory.getLogger(BuildTestDataService::class.java)

    /**
     * A report is rejected only when both payloads are null, so either one alone is enough and the
     * other is saved as null. The result is the id of the upserted entity, and the !! expects the
     * repository to return that entity with its id already set.
     */
    fun saveBuildReport(buildReport: BuildReport): Long {
        // Validate that at least one of the test data fields is present
        if (buildReport.ralraroTestData == null && buildReport.ralraroConfig == null) {
            val errorMessage = "Build report [buildId=${buildReport.buildId}, orgId=${buildReport.orgId}, " +
                    "repo=${buildReport.repo}] does not contain any test data fields " +
                    "(ralraroTestData or ralraroConfig)"
            logger.error(errorMessage)
            // The message is logged before the throw, so the build, org and repo stay on record
            // even if the caller catches the exception.
            throw ValidationException(errorMessage)
        }
        
        // Serialize test data
        val testDataJson = buildReport.ralraroTestData
            ?.let { objectMapper.writeValueAsString(it) }

        // Serialize Ralraro config
        val ralraroConfigJson = buildReport.ralraroConfig
            ?.let { objectMapper.writeValueAsString(it) }


        // Only the presence of a central repo report matters, not its content; any report without
        // one is saved as SERVICE.
        val buildType = if(buildReport.ralraroCentralRepoReport != null) BuildType.CENTRAL_REPO else BuildType.SERVICE
        // Save to database
        val savedEntity = repository.upsert(
            buildId = buildReport.buildId,
            orgId = buildReport.orgId,
            buildType = buildType,
            testDataJson = testDataJson,
            ralraroConfigJson = ralraroConfigJson
        )

        return savedEntity.id!!
    }

    /**
     * Returns every stored row for the build and org, one record per row.
     */
    fun getBuildTestData(buildId: String, orgId: String): BuildTestDataResponse {
        val buildTestDataList: List<BuildTestData> = repository.listByBuildAndOrg(buildId, orgId)

        // An empty result is logged and still returns a response with an empty record list, not an
        // error.
        if (buildTestDataList.isEmpty()) {
            logger.info("No test data found for build: $buildId in org: $orgId")
        }

        // Each JSON string is read as a raw Map and cast to Map<String, Any>, and a null column
        // gives a null field.
        val testDataRecords = buildTestDataList.map { buildTestData ->
            TestDataRecord(
                buildType = buildTestData.buildType,
                testData = buildTestData.testDataJson?.let { jsonString ->
                    objectMapper.readValue(jsonString, Map::class.java)!! as Map<String, Any>
                },
                ralraroConfig = buildTestData.ralraroConfigJson?.let { jsonString ->
                    objectMapper.readValue(jsonString, Map::class.java)!! as Map<String, Any>
                },
                createdAt = buildTestData.createdTs,
                updatedAt = buildTestData.updatedTs
            )
        }

        return BuildTestDataResponse(
            buildId = buildId,
            orgId = orgId,
            testDataRecords = testDataRecords
        )
    }

    /**
     * Returns null when no row matches the build, org and type. Otherwise it parses both JSON
     * columns with a TypeReference and needs no cast.
     */
    fun getTestDataRecord(buildId: String, orgId: String, buildType: BuildType): TestDataRecord? {
        val entity = repository.findByBuildAndOrgAndType(buildId, orgId, buildType) ?: return null
        return TestDataRecord(
            buildType = entity.buildType,
            testData = entity.testDataJson?.let { jsonString ->
                objectMapper.readValue(jsonString, object : TypeReference<Map<String, Any>>() {})
            },
            ralraroConfig = entity.ralraroConfigJson?.let { jsonString ->
                objectMapper.readValue(jsonString, object : TypeReference<Map<String, Any>>() {})
            },
            createdAt = entity.createdTs,
            updatedAt = entity.updatedTs
        )
    }

    fun getTestResults(buildId: String, orgId: String, buildType: BuildType): List<TestResult> {
        // A missing record and a record with null test data both end here with an empty list.
        val testResults = getTestDataRecord(buildId, orgId, buildType)?.testData ?: return emptyList()
        
        val convertedTestData = TestDataService(objectMapper).convertToResults(testResults)
        // convertToResults gives four nested map levels. The three flatMaps collect the values of
        // the innermost maps, and flatten merges those collections into one list of TestResult.
        return convertedTestData.values.flatMap { it.values.flatMap { it.values.flatMap { it.values } } }.flatten()
    }

    /**
     * The limit, 50 by default, is passed to the repository. Each summary only reports whether
     * each JSON column is non-null and never parses it.
     */
    fun getBuildTestDataSummaries(orgId: String, limit: Int = 50): List<BuildTestDataSummary> {
        return repository.listRecentByOrg(orgId, limit).map { buildTestData ->
            BuildTestDataSummary(
                buildId = buildTestData.buildId,
                buildType = buildTestData.buildType,
                hasTestData = buildTestData.testDataJson != null,
                hasConfig = buildTestData.ralraroConfigJson != null,
                createdTs = buildTestData.createdTs,
                updatedTs = buildTestData.updatedTs
            )
        }
    }

    fun hasTestData(buildId: String, orgId: String): Boolean {
        return repository.listByBuildAndOrg(buildId, orgId).isNotEmpty()
    }

    fun deleteTestData(buildId: String, orgId: String): Int {
        return repository.deleteByBuildAndOrg(buildId, orgId)
    }

    /**
     * The cutoff is the current local time minus the given days, so the default of 30 sets it 30
     * days back. The returned count comes from the repository.
     */
    fun deleteTestDataOlderThan(orgId: String, days: Int = 30): Int {
        val cutoffDate = LocalDateTime.now().minusDays(days.toLong())
        return repository.deleteOlderThan(orgId, cutoffDate)
    }

    /**
     * Parses each row like getTestDataRecord and adds two timing values worked out from the same
     * rows.
     */
    fun getBuildTestDataWithRetriggerInfo(buildId: String, orgId: String): BuildTestDataWithRetriggerInfo {
        val buildTestDataList = repository.listByBuildAndOrg(buildId, orgId)

        if (buildTestDataList.isEmpty()) {
            logger.info("No test data found for build: $buildId in org: $orgId")
        }

        // Determine if we have retrigger info (updated > 5 minutes after creation)
        val hasRetriggerInfo = buildTestDataList.any { buildTestData ->
            buildTestData.updatedTs.isAfter(buildTestData.createdTs.plusMinutes(5))
        }

        val testDataRecords = buildTestDataList.map { buildTestData ->
            TestDataRecord(
                buildType = buildTestData.buildType,
                testData = buildTestData.testDataJson?.let { jsonString ->
                    objectMapper.readValue(jsonString, object : TypeReference<Map<String, Any>>() {})
                },
                ralraroConfig = buildTestData.ralraroConfigJson?.let { jsonString ->
                    objectMapper.readValue(jsonString, object : TypeReference<Map<String, Any>>() {})
                },
                createdAt = buildTestData.createdTs,
                updatedAt = buildTestData.updatedTs
            )
        }

        // Longest time in minutes between creation and last update
        val buildTimeInMinutes = buildTestDataList.maxOfOrNull { buildTestData ->
            ChronoUnit.MINUTES.between(
                buildTestData.createdTs,
                buildTestData.updatedTs
            ).toInt()
        } ?: 0

        // hasRetriggerInfo is true when any row was updated strictly more than 5 minutes after
        // creation, so a gap of exactly 5:00 gives false. buildTimeInMinutes is the largest gap in
        // whole minutes, truncated: created 10:00:00 and updated 10:07:59 gives 7. With no rows it
        // is 0.
        return BuildTestDataWithRetriggerInfo(
            buildId = buildId,
            orgId = orgId,
            testDataRecords = testDataRecords,
            likelyRetriggered = hasRetriggerInfo,
            retriggerCount = buildTimeInMinutes
        )
    }
}
