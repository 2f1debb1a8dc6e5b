/*
 * JPA entity for an organization together with its member users, email domains and SSO
 * configurations. Each collection is mapped by the child's organization field, so the helper
 * methods set that back-reference before adding to the set. Email domains and SSO configs cascade
 * all operations and use orphan removal, while users do not cascade. Most mutators also refresh
 * updatedTs. The to* methods turn the entity into DTOs, and equality rests only on id and name.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgWithUsers
import io.ralraro.insights.backend.internal.models.dtos.user.UserInfo
import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.FetchType
import jakarta.persistence.Id
import jakarta.persistence.OneToMany
import jakarta.persistence.Table
import java.time.Instant
import java.util.Objects
import java.util.UUID

@Entity
@Table(name = "organization")
data class Organization(
    @Id
    val id: String = UUID.randomUUID().toString(),
    
    @Column(name = "name")
    var name: String,
    
    @Column(name = "created_by")
    val createdBy: String,
    
    @Column(name = "created_ts")
    val createdTs: Instant = Instant.now(),
    
    @Column(name = "updated_ts")
    var updatedTs: Instant = Instant.now(),
    
    @OneToMany(
        fetch = FetchType.LAZY,
        mappedBy = "organization"
    )
    val users: MutableSet<User> = mutableSetOf(),
    
    @OneToMany(
        cascade = [CascadeType.ALL],
        fetch = FetchType.LAZY,
        mappedBy = "organization",
        orphanRemoval = true
    )
    val emailDomains: MutableSet<OrganizationEmailDomain> = mutableSetOf(),
    
    @OneToMany(
        cascade = [CascadeType.ALL],
        mappedBy = "organization",
        orphanRemoval = true
    )
    val ssoConfigs: MutableSet<SSOConfig> = mutableSetOf()
) {
    /**
     * The child's organization field owns the relation, so it is set before the add. Users are not
     * cascaded and must be persisted on their own, and updatedTs is left untouched here.
     */
    fun addUser(user: User) {
        user.organization = this
        this.users.add(user)
    }
    
    fun addEmailDomain(domainName: String) {
        // The duplicate check ignores case: adding "Example.com" when "example.com" exists changes
        // nothing, not even the timestamp.
        if (!emailDomains.any { it.domainName.equals(domainName, ignoreCase = true) }) {
            val domain = OrganizationEmailDomain(
                domainName = domainName,
                organization = this
            )
            emailDomains.add(domain)
            updatedTs = Instant.now()
        }
    }
    
    fun removeEmailDomain(domainName: String) {
        // The lookup ignores case, and a missing domain is a silent no-op.
        val domain = emailDomains.find { it.domainName.equals(domainName, ignoreCase = true) }
        if (domain != null) {
            // With orphanRemoval, dropping the domain from the set deletes its row on the next
            // flush.
            emailDomains.remove(domain)
            updatedTs = Instant.now()
        }
    }
    
    fun toOrgInfo(): OrgInfo {
        return OrgInfo(
            this.id,
            this.name
        )
    }
    
    fun toOrgWithUsers(): OrgWithUsers {
        return OrgWithUsers(
            this.id,
            this.name,
            this.users.find { it.id == this.createdBy }?.let { UserInfo(it.id, it.email) }
                ?: UserInfo(this.createdBy, "unknown@company.example"),
            this.users.map { UserInfo(it.id, it.email) }
        )
    }
    
    fun updateName(newName: String) {
        this.name = newName
        this.updatedTs = Instant.now()
    }
    
    fun addSAMLConfig(
        spEntityId: String,
        idpEntityId: String,
        metadataUrl: String,
        certificate: String?,
        enabled: Boolean = false
    ) {
        // Only the first SAMLConfig in the set is considered, and other SSOConfig subtypes are
        // ignored. A second call updates that config in place rather than adding another.
        val samlConfig = ssoConfigs.filterIsInstance<SAMLConfig>().firstOrNull()
        if (samlConfig != null) {
            // Update existing config
            samlConfig.apply {
                this.spEntityId = spEntityId
                this.idpEntityId = idpEntityId
                this.metadataUrl = metadataUrl
                this.certificate = certificate
                this.enabled = enabled
                this.updatedTs = Instant.now()
            }
        } else {
            // Create new config
            val newConfig = SAMLConfig(
                organization = this,
                spEntityId = spEntityId,
                idpEntityId = idpEntityId,
                metadataUrl = metadataUrl,
                certificate = certificate,
                enabled = enabled
            )
            ssoConfigs.add(newConfig)
        }
        // The organization timestamp is refreshed on both the update and create paths.
        this.updatedTs = Instant.now()
    }

    fun getSAMLConfig(): SAMLConfig? {
        return ssoConfigs.filterIsInstance<SAMLConfig>().firstOrNull()
    }

    fun enableSAMLConfig(enabled: Boolean) {
        // This does nothing when no SAML config exists, and the caller gets no signal of that.
        getSAMLConfig()?.let { config ->
            config.enabled = enabled
            config.updatedTs = Instant.now()
            this.updatedTs = Instant.now()
        }
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Organization) return false
        // Equality and hashCode use only id and name, so the lazy collections are never touched.
        // Renaming through updateName changes the hash code of an instance already held in a
        // hash-based collection.
        return id == other.id && name == other.name
    }
    
    override fun hashCode(): Int {
        return Objects.hash(id, name)
    }
    
    override fun toString(): String {
        return "Organization(id=$id, name='$name')"
    }

    /**
     * Checks if this organization is the Ralraro platform organization.
     * @return true if this is the Ralraro platform organization, false otherwise
     */
    fun isPlatformOrganization(): Boolean {
        // An organization counts as the platform one if it matches either the reserved id or the
        // reserved name, ignoring case. So any organization renamed to that name also matches.
        return id == PLATFORM_ORGANIZATION_ID || name.equals(PLATFORM_ORGANIZATION_NAME, ignoreCase = true)
    }
    
    companion object {
        const val PLATFORM_ORGANIZATION_ID = "ralraro-platform"
        const val PLATFORM_ORGANIZATION_NAME = "Ralraro HQ"
    }
}
