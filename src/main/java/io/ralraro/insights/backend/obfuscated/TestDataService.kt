/*
 * Decodes nested test-result data, supplied either as a JSON string or as an already-decoded map,
 * into a four-level string-keyed map whose leaves are lists of TestResult, then flattens, filters,
 * ranks or counts those results. Each public query decodes its input again on every call, and the
 * class keeps no state besides the injected ObjectMapper. Outcomes are matched by exact string
 * comparison against "Success", "Failed", "Error" and "Skipped".
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import io.ralraro.insights.backend.internal.models.domain.TestResult
import io.ralraro.insights.backend.internal.models.domain.TestSummary
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Service

@Service
@Qualifier("ralraro.TestDataService")
class TestDataService(
    private val objectMapper: ObjectMapper
) {

    /**
     * The TypeReference keeps the nested generic type for Jackson; malformed JSON or a mismatched
     * shape throws instead of yielding an empty map.
     */
    fun parseResults(json: String): Map<String, Map<String, Map<String, Map<String, List<TestResult>>>>> =
        objectMapper.readValue(json, object : TypeReference<Map<String, Map<String, Map<String, Map<String, List<TestResult>>>>>>() {})

    /**
     * Produces the same shape as parseResults from an in-memory map, so data that is already
     * decoded skips string parsing.
     */
    fun convertToResults(map: Map<String, Any>): Map<String, Map<String, Map<String, Map<String, List<TestResult>>>>> =
        objectMapper.convertValue(map, object : TypeReference<Map<String, Map<String, Map<String, Map<String, List<TestResult>>>>>>() {})

    fun summarizeJson(json: String): TestSummary = summarize(flattenResults(parseResults(json)))

    fun summarizeMap(map: Map<String, Any>): TestSummary = summarize(flattenResults(convertToResults(map)))

    fun failedResults(json: String): List<TestResult> =
        flattenResults(parseResults(json)).filter { it.testResult == "Failed" }

    fun errorResults(json: String): List<TestResult> =
        flattenResults(parseResults(json)).filter { it.testResult == "Error" }

    /**
     * The suite selects the top level and the three lower levels are flattened; an unknown suite
     * yields an empty list rather than null.
     */
    fun resultsForSuite(json: String, suite: String): List<TestResult> =
        parseResults(json)[suite]
            ?.values
            ?.flatMap { it.values }
            ?.flatMap { it.values }
            ?.flatten()
            .orEmpty()

    /**
     * The group and name select the first two levels and the remaining two are flattened, so a
     * missing key at either level returns an empty list.
     */
    fun resultsForPath(json: String, group: String, name: String): List<TestResult> =
        parseResults(json)[group]
            ?.get(name)
            ?.values
            ?.flatMap { it.values }
            ?.flatten()
            .orEmpty()

    fun suiteNames(json: String): Set<String> = parseResults(json).keys

    fun summaryByGroup(json: String): Map<String, TestSummary> = summarizeGroups(parseResults(json))

    /**
     * Valid means that decoding into the expected nested shape succeeds; null, empty or
     * whitespace-only input returns false without parsing.
     */
    fun isValidJson(json: String?): Boolean {
        if (json.isNullOrBlank()) return false
        return try {
            parseResults(json)
            true
        } catch (e: Exception) {
            false
        }
    }

    fun failedResults(map: Map<String, Any>): List<TestResult> =
        flattenResults(convertToResults(map)).filter { it.testResult == "Failed" }

    fun errorResults(map: Map<String, Any>): List<TestResult> =
        flattenResults(convertToResults(map)).filter { it.testResult == "Error" }

    fun resultsForSuite(map: Map<String, Any>, suite: String): List<TestResult> =
        convertToResults(map)[suite]
            ?.values
            ?.flatMap { it.values }
            ?.flatMap { it.values }
            ?.flatten()
            .orEmpty()

    fun suiteNames(map: Map<String, Any>): Set<String> = convertToResults(map).keys

    fun summaryByGroup(map: Map<String, Any>): Map<String, TestSummary> =
        summarizeGroups(convertToResults(map))

    /**
     * Results are sorted by duration, longest first, and at most limit are kept; a limit of 0
     * gives an empty list.
     */
    fun topSlowest(json: String, limit: Int = 10): List<TestResult> =
        flattenResults(parseResults(json))
            .sortedByDescending { it.duration }
            .take(limit)

    fun topSlowest(map: Map<String, Any>, limit: Int = 10): List<TestResult> =
        flattenResults(convertToResults(map))
            .sortedByDescending { it.duration }
            .take(limit)

    /**
     * All four key levels are collapsed in map iteration order; for example, two suites holding 3
     * and 2 leaf results yield 5 results.
     */
    private fun flattenResults(data: Map<String, Map<String, Map<String, Map<String, List<TestResult>>>>>): List<TestResult> =
        data.values
            .flatMap { it.values }
            .flatMap { it.values }
            .flatMap { it.values }
            .flatten()

    /**
     * The output keeps the top-level keys, and each value summarizes every result beneath its key.
     */
    private fun summarizeGroups(data: Map<String, Map<String, Map<String, Map<String, List<TestResult>>>>>): Map<String, TestSummary> =
        data.mapValues { (_, group) ->
            val results = group.values.flatMap { it.values }.flatMap { it.values }.flatten()
            summarize(results)
        }

    /**
     * Only the four exact outcome strings are counted, so any other value still adds to
     * totalTests; for example, five results where one is "passed" give totalTests 5 but counts
     * that sum to 4.
     */
    private fun summarize(results: List<TestResult>): TestSummary =
        TestSummary(
            totalTests = results.size,
            successCount = results.count { it.testResult == "Success" },
            failureCount = results.count { it.testResult == "Failed" },
            errorCount = results.count { it.testResult == "Error" },
            skippedCount = results.count { it.testResult == "Skipped" }
        )
}
