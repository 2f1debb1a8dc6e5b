/*
 * Looks up and stores User entities through JPA; an unknown email gives null.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.User
import jakarta.persistence.EntityManager
import jakarta.persistence.PersistenceContext
import org.springframework.stereotype.Repository

@Repository
class UserRepository(
    @PersistenceContext private val entityManager: EntityManager,
) {
    /**
     * merge returns a managed copy, so callers must use the returned User, which carries the
     * generated id.
     */
    fun save(user: User): User = entityManager.merge(user)

    /**
     * No match gives null. If several users share one email, the first row of an unordered result
     * is returned.
     */
    fun findByEmail(email: String): User? =
        entityManager.createQuery("SELECT u FROM User u WHERE u.email = :email", User::class.java)
            .setParameter("email", email)
            .resultList.firstOrNull()
}
