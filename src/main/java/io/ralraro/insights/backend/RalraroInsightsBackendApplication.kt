/*
 * Runs LicenseValidator().validate() before Spring Boot starts, then sets the JVM default timezone
 * to UTC ahead of runApplication.
 */
package io.ralraro.insights.backend

import io.ralraro.insights.backend.obfuscated.LicenseValidator
import java.util.TimeZone
import kotlin.system.exitProcess
import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication

@SpringBootApplication
class RalraroInsightsBackendApplication

fun main(args: Array<String>) {
    try {
        LicenseValidator().validate()
    } catch (e: Exception) {
        // Any exception ends the process with status 1 before Spring starts.
        System.err.println("License validation failed: ${e.message}")
        e.printStackTrace()
        exitProcess(1)
    }

    // Use UTC as the JVM default timezone
    TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

    runApplication<RalraroInsightsBackendApplication>(*args)
}
