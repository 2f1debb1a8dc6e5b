/*
 * Exposes an organization lookup and an organization upsert, each a direct call to
 * OrganizationService whose result is returned as a 200 body. Neither handler checks input or
 * catches exceptions, so failures reach Spring's error handling.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgUpsertRequest
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgWithUsers
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RestController

@Qualifier("ralraro.Organization")
@RestController
class OrganizationController(private val organizationService: OrganizationService) {
    @GetMapping("/api/organizations/{orgId}")
    fun getOrganization(@PathVariable("orgId") orgId: String): ResponseEntity<OrgWithUsers> {
        val org = organizationService.findOrganizationWithUsers(orgId)
        // The body is whatever findOrganizationWithUsers returns; this handler adds no not-found
        // check of its own.
        return ResponseEntity.ok().body(org)
    }

    @PostMapping("/api/organizations")
    fun createOrganization(
        @RequestBody request: OrgUpsertRequest
    ): ResponseEntity<OrgInfo> {
        // userEmail is passed with the org fields; how it links the user to the organization is
        // decided inside upsertOrganization.
        val organization = organizationService.upsertOrganization(
            orgId = request.orgId,
            userEmail = request.userEmail,
            organizationName = request.name
        )

        return ResponseEntity.ok().body(organization)
    }
}
