/*
 * Serves the read side of build data under /api: build lists, one build's details and its test
 * data, each handed to BuildReportService or BuildTestDataService and wrapped in a response. Every
 * endpoint needs orgId as a query parameter, and the list endpoints take limit, which defaults to
 * 50. Only the test-data endpoint catches exceptions. Any other failure reaches Spring's own error
 * handling.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.BuildDetails
import io.ralraro.insights.backend.internal.models.dtos.response.BuildListResponse
import io.ralraro.insights.backend.internal.models.dtos.response.BuildTestDataResponse
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@Qualifier("ralraro.BuildDetailsController")
@RestController
@RequestMapping("/api")
class BuildDetailsController(
    private val buildService: BuildReportService,
    private val testDataService: BuildTestDataService
) {

    /**
     * serviceId is optional. When it is present, this does the same as the path-based
     * listServiceBuilds; for example, GET /api/builds?orgId=a&serviceId=s calls
     * listServiceBuilds("s", "a", 50). When it is absent, the list spans the whole organization.
     */
    @GetMapping("/builds")
    fun listBuilds(
        @RequestParam("orgId") orgId: String,
        @RequestParam("serviceId", required = false) platformServiceId: String?,
        @RequestParam("limit", defaultValue = "50") limit: Int
    ): ResponseEntity<BuildListResponse> {
        return ResponseEntity.ok(
            if (platformServiceId != null) {
                buildService.listServiceBuilds(platformServiceId, orgId, limit)
            }  else {
                buildService.listOrgBuilds(orgId, limit)
            }
        )
    }

    @GetMapping("/services/{serviceId}/builds")
    fun listServiceBuilds(
        @PathVariable("serviceId") platformServiceId: String,
        @RequestParam("orgId") orgId: String,
        @RequestParam("limit", defaultValue = "50") limit: Int
    ): ResponseEntity<BuildListResponse> {
        return ResponseEntity.ok(buildService.listServiceBuilds(platformServiceId, orgId, limit))
    }

    @GetMapping("/builds/{buildId}")
    fun getBuild(
        @PathVariable("buildId") buildId: String,
        @RequestParam("orgId") orgId: String
    ): ResponseEntity<BuildDetails> {
        // A null result from findBuildDetails becomes a 404 with no body; any other result is
        // returned as 200.
        return buildService.findBuildDetails(buildId, orgId)?.let { ResponseEntity.ok(it) }
            ?: ResponseEntity.notFound().build()
    }

    @GetMapping("/builds/{buildId}/test-data")
    fun getBuildTestData(
        @PathVariable("buildId") buildId: String,
        @RequestParam("orgId") orgId: String
    ): ResponseEntity<BuildTestDataResponse> {
        // Shares getBuildTestData with BuildTestDataController.getTestData but maps failures
        // differently. Every exception here, including ValidationException, which that controller
        // turns into a 404, becomes a bodiless 500. The build, the org and the exception class and
        // message are printed to standard output, and the stack trace goes to standard error.
        return try {
            ResponseEntity.ok(testDataService.getBuildTestData(buildId, orgId))
        } catch (e: Exception) {
            println("ERROR: Failed to get test data for buildId=$buildId, orgId=$orgId: ${e.javaClass.name}: ${e.message}")
            e.printStackTrace()
            ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build()
        }
    }

    /**
     * Takes no service filter; the service decides which builds count as central-repo builds for
     * the organization.
     */
    @GetMapping("/central-repo/builds")
    fun listCentralRepoBuilds(
        @RequestParam("orgId") orgId: String,
        @RequestParam("limit", defaultValue = "50") limit: Int
    ): ResponseEntity<BuildListResponse> {
        return ResponseEntity.ok(buildService.listCentralBuilds(orgId, limit))
    }

}
