/*
 * Reads an organization with its users, and creates or renames one. The creating user is looked
 * up by email, made when unknown, and joins the new organization.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Organization
import io.ralraro.insights.backend.internal.models.domain.User
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgInfo
import io.ralraro.insights.backend.internal.models.dtos.organization.OrgWithUsers
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional
import java.util.UUID

/**
 * Each public method runs in one transaction, so the lookup, the user save and the organization
 * save in upsertOrganization commit or roll back together.
 */
@Service
@Transactional
class OrganizationService(
    private val organizationRepository: OrganizationRepository,
    private val userRepository: UserRepository
) {
    fun findOrganizationWithUsers(orgId: String): OrgWithUsers? =
        organizationRepository.findByIdWithUsers(orgId)?.toOrgWithUsers()

    fun upsertOrganization(orgId: String?, userEmail: String, organizationName: String): OrgInfo {
        // An existing organization is only renamed: userEmail is then ignored and no user is
        // created or added. An orgId that is given but not found falls through and creates an
        // organization with that very id.
        orgId?.let { organizationRepository.findById(it) }?.let {
            it.updateName(organizationName)
            return it.toOrgInfo()
        }
        // The user must exist before the organization, because createdBy takes its id, and that id
        // is read from the instance save returns.
        val user = userRepository.findByEmail(userEmail) ?: userRepository.save(User(email = userEmail))
        val organization = Organization(id = orgId ?: UUID.randomUUID().toString(), name = organizationName, createdBy = user.id)
        organizationRepository.save(organization)
        // The creator joins only after the organization has been saved.
        organization.addUser(user)
        return organization.toOrgInfo()
    }
}
