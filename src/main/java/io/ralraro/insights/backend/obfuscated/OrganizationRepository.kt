/*
 * Looks up and stores Organization entities through JPA. Lookups go by id, name, email domain, or
 * the presence of a SAML SSO configuration. When nothing matches, the finders return null or an
 * empty list rather than throwing.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.Organization
import jakarta.persistence.EntityManager
import jakarta.persistence.NoResultException
import jakarta.persistence.PersistenceContext
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Repository

@Repository
@Qualifier("ralraro.OrganizationRepository")
class OrganizationRepository(
    @PersistenceContext private val entityManager: EntityManager,
) {
    fun save(organization: Organization): String {
        entityManager.persist(organization)
        entityManager.flush()
        return organization.id
    }

    fun findById(id: String): Organization? = entityManager.find(Organization::class.java, id)

    fun findByName(name: String): Organization? {
        val query = entityManager.createQuery(
            "SELECT DISTINCT o FROM Organization o WHERE o.name = :name",
            Organization::class.java
        )
        query.setParameter("name", name)
        // With no ORDER BY, firstOrNull returns an arbitrary match if several organizations share
        // the name.
        return query.resultList.firstOrNull()
    }

    fun findByIdWithUsers(id: String): Organization? {
        // The fetch join loads users in the same query, and DISTINCT collapses the repeated
        // organization rows the join produces.
        val query = entityManager.createQuery(
            """SELECT DISTINCT o FROM Organization o 
            LEFT JOIN FETCH o.users 
            WHERE o.id = :id""",
            Organization::class.java
        )
        query.setParameter("id", id)
        return query.resultList.firstOrNull()
    }

    fun findAll(): List<Organization> =
        entityManager
            .createQuery("SELECT DISTINCT o FROM Organization o", Organization::class.java)
            .resultList

    /**
     * The inner fetch join drops any organization that has no SAML configuration.
     */
    fun findAllWithSamlConfig(): List<Organization> =
        entityManager
            .createQuery(
                "SELECT DISTINCT o FROM Organization o JOIN FETCH o.ssoConfigs sc WHERE TYPE(sc) = SAMLConfig", Organization::class.java
            ).resultList

    fun findByEmailDomain(email: String): Organization? {
        // The value passed as email is compared with domainName, ignoring case, and only
        // organizations with at least one enabled SSO config qualify. Two different matching
        // organizations make singleResult throw, and that exception is not caught.
        val jpql =
            "SELECT DISTINCT oed.organization FROM OrganizationEmailDomain oed JOIN oed.organization.ssoConfigs sc WHERE lower(oed.domainName) = lower(:domainName) AND sc.enabled = true"
        val query = entityManager.createQuery(jpql, Organization::class.java)
        query.setParameter("domainName", email)
        return try {
            query.singleResult
        } catch (e: NoResultException) {
            null
        }
    }
}
