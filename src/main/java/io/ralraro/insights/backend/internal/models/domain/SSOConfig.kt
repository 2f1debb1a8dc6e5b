/*
 * Maps the single sign-on configuration of an organization to the sso_config table, one row per
 * configuration with its SSOType as discriminator; each kind of SSO is a subclass.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.DiscriminatorColumn
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.Inheritance
import jakarta.persistence.InheritanceType
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.Table
import java.time.Instant

@Entity
@Table(name = "sso_config")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "sso_type")
abstract class SSOConfig(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @ManyToOne
    @JoinColumn(name = "organization_id")
    var organization: Organization,

    @Column(name = "enabled")
    var enabled: Boolean = false,

    @Column(name = "updated_ts")
    var updatedTs: Instant = Instant.now()
)
