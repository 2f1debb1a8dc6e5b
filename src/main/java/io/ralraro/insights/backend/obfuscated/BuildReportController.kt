/*
 * Receives build reports posted as JSON at two paths. Spring checks each report against
 * BuildReport's validation constraints before the method runs, then hands it to
 * BuildReportService2 for saving. Micrometer times every call under ralraro.builds.ingestion, the
 * timer that MetricsController reads back.
 */
package io.ralraro.insights.backend.obfuscated

import io.micrometer.core.annotation.Timed
import io.ralraro.insights.backend.internal.models.domain.BuildReport
import jakarta.validation.Valid
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController

@Qualifier("ralraro.BuildReport")
@RestController
class BuildReportController(
    private val buildReportService: BuildReportService2
) {

    @PostMapping("/api/github-build-report", "/api/build-report")
    @Timed(value = "ralraro.builds.ingestion", description = "Time taken to process build reports")
    fun ingestBuildReport(
        @Valid @RequestBody buildReport: BuildReport
    ): ResponseEntity<String> {
        buildReportService.saveBuildReport(buildReport)
        // Reached only when saveBuildReport returns normally; any exception it throws propagates,
        // so the client never gets "ok" for a report that failed.
        return ResponseEntity.ok("ok")
    }
}
