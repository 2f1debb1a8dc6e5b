/*
 * Checks that the started context's database holds the expected tables. In a separate JVM, running
 * the application's main class must print the licence failure and exit with code 1.
 */
package io.ralraro.insights.backend

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.jdbc.core.JdbcTemplate
import java.io.File
import java.util.concurrent.TimeUnit

class StartTest : IntegrationTest() {
    @Autowired
    lateinit var jdbcTemplate: JdbcTemplate

    @Test
    fun `the context starts against MariaDB with the schema in place`() {
        val tables = jdbcTemplate.queryForList("SHOW TABLES", String::class.java)
        // Every table the tests rely on must exist; other tables may exist too.
        assertTrue(tables.containsAll(listOf("organization", "user", "sso_config", "central_repo", "service", "build_test_data", "org_current_usage", "org_usage")))
    }

    @Test
    fun `the licence check ends the start with a non-zero exit`() {
        // Launches the main class with the current JVM and classpath, outside the Spring test
        // context.
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path,
            "-cp", System.getProperty("java.class.path"),
            "io.ralraro.insights.backend.RalraroInsightsBackendApplicationKt"
        ).redirectErrorStream(true).start()
        // Reads all output before waiting, with stderr merged in, so a full pipe cannot stall the
        // child.
        val output = process.inputStream.bufferedReader().readText()
        // waitFor returns false after 60 seconds, failing the test instead of hanging.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS))
        assertEquals(1, process.exitValue())
        assertTrue(output.contains("License validation failed"))
    }
}
