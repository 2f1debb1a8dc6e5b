/*
 * A SAML 2 configuration of an organization: this service's entity id, the identity provider's
 * entity id, metadata URL and signing certificate.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.DiscriminatorValue
import jakarta.persistence.Entity

@Entity
@DiscriminatorValue("SAML")
class SAMLConfig(
    organization: Organization,

    @Column(name = "sp_entity_id")
    var spEntityId: String,

    @Column(name = "idp_entity_id")
    var idpEntityId: String,

    @Column(name = "metadata_url")
    var metadataUrl: String,

    @Column(name = "certificate", columnDefinition = "TEXT")
    var certificate: String?,

    enabled: Boolean = false
) : SSOConfig(organization = organization, enabled = enabled)
