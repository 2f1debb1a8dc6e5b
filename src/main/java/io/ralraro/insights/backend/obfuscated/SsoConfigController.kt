/*
 * Reads, creates and toggles the SAML single sign-on settings of one organization, whose id comes
 * from the URL path. Every endpoint carries a SUPER_ADMIN authority check and delegates to
 * SamlConfigService. A missing result, either null or false, becomes 404. The private toResponse
 * extension copies a SAMLConfig into the response DTO for the read and create endpoints.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.SAMLConfig
import io.ralraro.insights.backend.internal.models.dtos.sso.SAMLConfigRequest
import io.ralraro.insights.backend.internal.models.dtos.sso.SAMLConfigResponse
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.PutMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/organizations/{orgId}/sso-config")
@Qualifier("ralraro.SSOConfiguration")
class SsoConfigController(private val samlConfigService: SamlConfigService) {

    @GetMapping("")
    @PreAuthorize("hasAuthority('SUPER_ADMIN')")
    fun getSsoConfig(@PathVariable("orgId") orgId: String): ResponseEntity<SAMLConfigResponse> {
        // A null from findSsoConfig means no configuration exists for this orgId, and the method
        // returns 404 with an empty body.
        val ssoConfig = samlConfigService.findSsoConfig(orgId)
            ?: return ResponseEntity.notFound().build()
        return ResponseEntity.ok().body(ssoConfig.toResponse())
    }

    @PostMapping("")
    @PreAuthorize("hasAuthority('SUPER_ADMIN')")
    fun createSsoConfig(@PathVariable("orgId") orgId: String, @RequestBody samlConfigRequest: SAMLConfigRequest): ResponseEntity<SAMLConfigResponse> {
        // All five request fields go to saveSsoConfig in this order. A null result is reported as
        // 404, not as a failed save.
        val saveSsoConfig = samlConfigService.saveSsoConfig(
            orgId,
            samlConfigRequest.spEntityId,
            samlConfigRequest.idpEntityId,
            samlConfigRequest.metadataUrl,
            samlConfigRequest.certificate,
            samlConfigRequest.enabled
        ) ?: return ResponseEntity.notFound().build()
        return ResponseEntity.ok().body(saveSsoConfig.toResponse())
    }

    @PutMapping("/status")
    @PreAuthorize("hasAuthority('SUPER_ADMIN')")
    fun updateSsoConfigStatus(@PathVariable("orgId") orgId: String, @RequestParam status: Boolean): ResponseEntity<Void> {
        // status arrives as a query parameter, for example PUT .../sso-config/status?status=false,
        // and a false return from the service yields 404.
        return if (samlConfigService.updateSsoConfigStatus(orgId, status)) {
            ResponseEntity.ok().build()
        } else {
            ResponseEntity.notFound().build()
        }
    }

    /**
     * Copies five fields only; the orgId is not part of the response.
     */
    private fun SAMLConfig.toResponse() = SAMLConfigResponse(
        spEntityId = spEntityId,
        idpEntityId = idpEntityId,
        metadataUrl = metadataUrl,
        certificate = certificate,
        enabled = enabled
    )
}
