/*
 * Builds a JSON snapshot of Micrometer timers: the names of every registered timer, plus count,
 * total, mean and max for three timers looked up by name. Each lookup is independent. A missing
 * timer yields a placeholder string instead of a map, so clients must handle both value types
 * under each key.
 */
package io.ralraro.insights.backend.obfuscated

import io.micrometer.core.instrument.MeterRegistry
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import java.util.concurrent.TimeUnit

@RestController
@RequestMapping("/api/metrics")
class MetricsController(
    private val meterRegistry: MeterRegistry
) {

    @GetMapping("/ingestion")
    fun getIngestionMetrics(): ResponseEntity<Map<String, Any>> {
        val metrics = mutableMapOf<String, Any>()

        // Compares the meter type's string form with "TIMER", which matches the name of
        // Micrometer's Meter.Type.TIMER constant.
        val allTimers = meterRegistry.meters.filter { it.id.type.toString() == "TIMER" }
        metrics["availableTimers"] = allTimers.map { it.id.name }

        // Find ingestion timer
        val ingestionTimer = meterRegistry.find("ralraro.builds.ingestion").timer()
        // ralraro.builds.ingestion is the timer that @Timed records on
        // BuildReportController.ingestBuildReport; find(...).timer() returns null when no timer of
        // that name is registered.
        if (ingestionTimer != null) {
            // totalTime is interpolated raw, so it prints at full Double precision, such as
            // "12.5ms". Mean and max go through "%.2f", so 4.1666 prints as "4.17ms", using the
            // default locale's decimal separator. Micrometer's max covers a recent time window,
            // not the whole process lifetime.
            metrics["buildIngestion"] = mapOf(
                "count" to ingestionTimer.count(),
                "totalTime" to "${ingestionTimer.totalTime(TimeUnit.MILLISECONDS)}ms",
                "meanTime" to "${String.format("%.2f", ingestionTimer.mean(TimeUnit.MILLISECONDS))}ms",
                "maxTime" to "${String.format("%.2f", ingestionTimer.max(TimeUnit.MILLISECONDS))}ms"
            )
        } else {
            metrics["buildIngestion"] = "No data - timer not found"
        }

        // Find usage consumption timer
        val usageTimer = meterRegistry.find("ralraro.usage.consumption").timer()
        // Same shape and placeholder rule as the ingestion entry, applied to
        // ralraro.usage.consumption.
        if (usageTimer != null) {
            metrics["usageConsumption"] = mapOf(
                "count" to usageTimer.count(),
                "totalTime" to "${usageTimer.totalTime(TimeUnit.MILLISECONDS)}ms",
                "meanTime" to "${String.format("%.2f", usageTimer.mean(TimeUnit.MILLISECONDS))}ms",
                "maxTime" to "${String.format("%.2f", usageTimer.max(TimeUnit.MILLISECONDS))}ms"
            )
        } else {
            metrics["usageConsumption"] = "No data - timer not found"
        }

        // Find usage query timer
        val queryTimer = meterRegistry.find("ralraro.usage.query").timer()
        // Same again for ralraro.usage.query.
        if (queryTimer != null) {
            metrics["usageQuery"] = mapOf(
                "count" to queryTimer.count(),
                "totalTime" to "${queryTimer.totalTime(TimeUnit.MILLISECONDS)}ms",
                "meanTime" to "${String.format("%.2f", queryTimer.mean(TimeUnit.MILLISECONDS))}ms",
                "maxTime" to "${String.format("%.2f", queryTimer.max(TimeUnit.MILLISECONDS))}ms"
            )
        } else {
            metrics["usageQuery"] = "No data - timer not found"
        }

        // mutableMapOf keeps insertion order, so the JSON keys appear as availableTimers,
        // buildIngestion, usageConsumption, usageQuery.
        return ResponseEntity.ok(metrics)
    }
}
