/*
 * Exposes per-build test-result views under /api/test-data, each keyed by a buildId path variable
 * and a required orgId query parameter. Every handler repeats one flow: it loads the build's data
 * from BuildTestDataService and takes only the first entry of testDataRecords. If that entry and
 * its testData exist, it passes testData to one TestDataService method and returns the result with
 * 200. A missing first record or missing testData gives 404. Any Exception thrown inside the try
 * gives 500 with an empty body.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.TestResult
import io.ralraro.insights.backend.internal.models.domain.TestSummary
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

/**
 * BuildTestDataService loads the stored build data, and TestDataService derives every view
 * returned here from that record's testData.
 */
@RestController
@RequestMapping("/api/test-data")
@Qualifier("ralraro.TestDataController")
class TestDataController(
    private val buildTestDataService: BuildTestDataService,
    private val testDataService: TestDataService
) {

    /**
     * Fetch build test data and return its test summary
     */
    @GetMapping("/{buildId}/summary")
    fun getTestDataSummary(
        @PathVariable buildId: String,
        @RequestParam orgId: String
    ): ResponseEntity<TestSummary> {
        // A missing orgId is rejected by Spring with 400 before this method runs, so it never
        // reaches the catch below.
        return try {
            val buildTestData = buildTestDataService.getBuildTestData(buildId, orgId)
            // Only the first record is read, so any further records for the same build are
            // ignored, and an empty list yields null here.
            val testDataRecord = buildTestData.testDataRecords.firstOrNull()
            // The safe call makes this false both when there is no record and when the record's
            // testData is null. The check also lets testData be used as non-null inside the
            // branch.
            if (testDataRecord?.testData != null) {
                val summary = testDataService.summarizeMap(testDataRecord.testData)
                ResponseEntity.ok(summary)
            } else {
                ResponseEntity.notFound().build()
            }
        } catch (e: Exception) {
            // The exception is neither logged nor rethrown, so the client sees a bare 500. This
            // also covers failures inside summarizeMap, not only the lookup.
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    /**
     * Get all failed tests
     */
    @GetMapping("/{buildId}/failed-tests")
    fun getFailedTests(
        @PathVariable buildId: String,
        @RequestParam orgId: String
    ): ResponseEntity<List<TestResult>> {
        return try {
            val buildTestData = buildTestDataService.getBuildTestData(buildId, orgId)
            val testDataRecord = buildTestData.testDataRecords.firstOrNull()
            if (testDataRecord?.testData != null) {
                // Uses failedResults; the lookup and status handling around it are the same as in
                // getTestDataSummary.
                val failedTests = testDataService.failedResults(testDataRecord.testData)
                ResponseEntity.ok(failedTests)
            } else {
                ResponseEntity.notFound().build()
            }
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    /**
     * Get all tests with errors
     */
    @GetMapping("/{buildId}/error-tests")
    fun getErrorTests(
        @PathVariable buildId: String,
        @RequestParam orgId: String
    ): ResponseEntity<List<TestResult>> {
        return try {
            val buildTestData = buildTestDataService.getBuildTestData(buildId, orgId)
            val testDataRecord = buildTestData.testDataRecords.firstOrNull()
            if (testDataRecord?.testData != null) {
                val errorTests = testDataService.errorResults(testDataRecord.testData)
                ResponseEntity.ok(errorTests)
            } else {
                ResponseEntity.notFound().build()
            }
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    /**
     * Get the API paths present in the build's test data
     */
    @GetMapping("/{buildId}/paths")
    fun getPaths(
        @PathVariable buildId: String,
        @RequestParam orgId: String
    ): ResponseEntity<Set<String>> {
        return try {
            val buildTestData = buildTestDataService.getBuildTestData(buildId, orgId)
            val testDataRecord = buildTestData.testDataRecords.firstOrNull()
            if (testDataRecord?.testData != null) {
                // The returned set comes from suiteNames on the record's testData, even though the
                // endpoint is described in terms of API paths.
                val paths = testDataService.suiteNames(testDataRecord.testData)
                ResponseEntity.ok(paths)
            } else {
                ResponseEntity.notFound().build()
            }
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    /**
     * Get tests for specific API path
     */
    @GetMapping("/{buildId}/paths/{path}/tests")
    fun getPathTests(
        @PathVariable buildId: String,
        @PathVariable path: String,
        @RequestParam orgId: String
    ): ResponseEntity<List<TestResult>> {
        return try {
            val buildTestData = buildTestDataService.getBuildTestData(buildId, orgId)
            val testDataRecord = buildTestData.testDataRecords.firstOrNull()
            if (testDataRecord?.testData != null) {
                // {path} matches a single URL segment, so a value containing an unencoded slash
                // does not route here. The decoded segment goes to resultsForSuite as given.
                val pathTests = testDataService.resultsForSuite(testDataRecord.testData, path)
                ResponseEntity.ok(pathTests)
            } else {
                ResponseEntity.notFound().build()
            }
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    /**
     * Get a test summary per API path
     */
    @GetMapping("/{buildId}/coverage-by-path")
    fun getCoverageByPath(
        @PathVariable buildId: String,
        @RequestParam orgId: String
    ): ResponseEntity<Map<String, TestSummary>> {
        return try {
            val buildTestData = buildTestDataService.getBuildTestData(buildId, orgId)
            val testDataRecord = buildTestData.testDataRecords.firstOrNull()
            if (testDataRecord?.testData != null) {
                // Returns the map from summaryByGroup keyed by string. Each value is a
                // TestSummary, the same type that getTestDataSummary returns for the whole build.
                val coverageByPath = testDataService.summaryByGroup(testDataRecord.testData)
                ResponseEntity.ok(coverageByPath)
            } else {
                ResponseEntity.notFound().build()
            }
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    /**
     * Get the slowest tests, up to the given limit
     */
    @GetMapping("/{buildId}/slowest-tests")
    fun getSlowestTests(
        @PathVariable buildId: String,
        @RequestParam orgId: String,
        @RequestParam(defaultValue = "10") limit: Int
    ): ResponseEntity<List<TestResult>> {
        // limit falls back to 10 when omitted. A non-numeric value fails conversion in Spring with
        // 400 before the try. The number is passed to topSlowest unchecked, including zero or
        // negative values.
        return try {
            val buildTestData = buildTestDataService.getBuildTestData(buildId, orgId)
            val testDataRecord = buildTestData.testDataRecords.firstOrNull()
            if (testDataRecord?.testData != null) {
                val slowestTests = testDataService.topSlowest(testDataRecord.testData, limit)
                ResponseEntity.ok(slowestTests)
            } else {
                ResponseEntity.notFound().build()
            }
        } catch (e: Exception) {
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }
}
