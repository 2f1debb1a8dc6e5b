/*
 * Maps one email domain of an organization to organization_email_domain; users whose email is in
 * the domain sign in through the organization's SSO.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.Table

@Entity
@Table(name = "organization_email_domain")
class OrganizationEmailDomain(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @Column(name = "domain_name")
    var domainName: String,

    @ManyToOne
    @JoinColumn(name = "organization_id")
    var organization: Organization
)
