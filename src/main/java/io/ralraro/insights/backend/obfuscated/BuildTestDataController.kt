/*
 * Offers read, list and delete endpoints for stored test data under /api/build-test-data, each
 * scoped by orgId and each passed to BuildTestDataService. Every handler turns any exception into
 * a bodiless 500, which gives the client no message; nothing is logged here. Only getTestData maps
 * ValidationException to 404. Other handlers signal absence through a null record or a delete
 * count of zero.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.BuildType
import io.ralraro.insights.backend.internal.models.domain.TestResult
import io.ralraro.insights.backend.internal.models.dtos.response.BuildTestDataResponse
import io.ralraro.insights.backend.internal.models.dtos.response.BuildTestDataSummary
import io.ralraro.insights.backend.internal.models.dtos.response.TestDataRecord
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@Qualifier("ralraro.BuildTestDataController")
@RestController
@RequestMapping("/api/build-test-data")
class BuildTestDataController(
    private val testDataService: BuildTestDataService
) {

    @GetMapping("/{buildId}")
    fun getTestData(
        @PathVariable buildId: String,
        @RequestParam orgId: String
    ): ResponseEntity<BuildTestDataResponse> {
        return try {
            val testData = testDataService.getBuildTestData(buildId, orgId)
            ResponseEntity.ok(testData)
        } catch (e: ValidationException) {
            ResponseEntity.notFound().build()
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    @GetMapping("/{buildId}/type/{buildType}")
    fun getTestDataRecord(
        @PathVariable buildId: String,
        @PathVariable buildType: BuildType,
        @RequestParam orgId: String
    ): ResponseEntity<TestDataRecord> {
        return try {
            val testDataRecord = testDataService.getTestDataRecord(buildId, orgId, buildType)
            // A null record means none is stored for this build, org and type, and the client gets
            // 404 rather than an empty 200.
            if (testDataRecord != null) {
                ResponseEntity.ok(testDataRecord)
            } else {
                ResponseEntity.notFound().build()
            }
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    @GetMapping("/{buildId}/test-executions")
    fun listTestExecutions(
        @PathVariable buildId: String,
        @RequestParam orgId: String,
        @RequestParam(required = false, defaultValue = "SERVICE") buildType: BuildType
    ): ResponseEntity<List<TestResult>> {
        return try {
            val executions = testDataService.getTestResults(buildId, orgId, buildType)
            ResponseEntity.ok(executions)
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    @GetMapping("/history")
    fun getTestDataHistory(
        @RequestParam orgId: String,
        @RequestParam(required = false, defaultValue = "50") limit: Int
    ): ResponseEntity<List<BuildTestDataSummary>> {
        return try {
            // limit passes to the service unchecked, so zero or negative values arrive there as
            // given; the default is 50.
            val history = testDataService.getBuildTestDataSummaries(orgId, limit)
            ResponseEntity.ok(history)
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    @DeleteMapping("/{buildId}")
    fun deleteTestData(
        @PathVariable buildId: String,
        @RequestParam orgId: String
    ): ResponseEntity<Void> {
        return try {
            // deleteTestData returns a count of removed entries. Any positive count, such as 3,
            // yields 204 No Content; 0 means nothing matched the build and org, so the response is
            // 404.
            val exists = testDataService.deleteTestData(buildId, orgId) > 0
            if (exists) {
                ResponseEntity.noContent().build()
            } else {
                ResponseEntity.notFound().build()
            }
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }
}
