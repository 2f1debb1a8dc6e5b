/*
 * Loads a user by email as InsightsUserDetails, for the SAML login that issues the jwt cookie.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails
import org.springframework.security.core.userdetails.UserDetailsService
import org.springframework.security.core.userdetails.UsernameNotFoundException
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
@Transactional(readOnly = true)
class InsightsUserDetailsService(private val userRepository: UserRepository) : UserDetailsService {
    override fun loadUserByUsername(username: String): InsightsUserDetails =
        InsightsUserDetails(userRepository.findByEmail(username) ?: throw UsernameNotFoundException("No user $username"))
}
