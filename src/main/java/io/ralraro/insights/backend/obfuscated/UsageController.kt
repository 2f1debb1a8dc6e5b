/*
 * Handles per-organization usage through three endpoints: a pre-authorization probe, recording of
 * consumed feature amounts through UsageService, and a usage query through UsageQueryService for
 * super admins. The last two carry Micrometer @Timed metric names.
 */
package io.ralraro.insights.backend.obfuscated

import io.micrometer.core.annotation.Timed
import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails
import io.ralraro.insights.backend.internal.models.dtos.request.UsageDto
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.Authentication
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController

@RestController
@Qualifier("ralraro.UsageController")
class UsageController(private val usageService: UsageService, private val usageQueryService: UsageQueryService) {
    @GetMapping("/api/orgs/{orgId}/preauth")
    fun getPreAuth(@PathVariable("orgId") orgId: String): ResponseEntity<Boolean> = ResponseEntity.ok().body(true)

    @PostMapping("/api/orgs/{orgId}/consume")
    @Timed(value = "ralraro.usage.consumption", description = "Time taken to process usage consumption")
    fun consumeUsage(@PathVariable("orgId") orgId: String, @RequestBody usageDto: UsageDto): ResponseEntity<Void> {
        // Each entry is recorded in list order with its own call. An empty consumption list
        // records nothing and still returns 202. If a call throws, the entries before it have
        // already been passed on.
        usageDto.consumption.forEach {
            usageService.recordUsage(orgId, it.feature, it.used)
        }

        return ResponseEntity.accepted().build()
    }

    @GetMapping("/api/orgs/{orgId}/usage")
    @PreAuthorize("hasRole('ROLE_USER')")
    @Timed(value = "ralraro.usage.query", description = "Time taken to query usage data")
    fun getUsage(@PathVariable("orgId") orgId: String, authentication: Authentication): ResponseEntity<*> {
        // The cast throws ClassCastException if the authenticated principal is not an
        // InsightsUserDetails.
        val insightsUserDetails = authentication.principal as InsightsUserDetails

        // Passing the role check is not enough: a user who is not a super admin gets 403 with a
        // plain text message, hence the ResponseEntity<*> return type.
        if(!insightsUserDetails.userProfile.isSuperAdmin()) {
            return ResponseEntity.status(HttpStatus.FORBIDDEN).body("Access denied: Super admin role required")
        }
        return ResponseEntity.ok(usageQueryService.queryUsage(orgId))
    }
}
