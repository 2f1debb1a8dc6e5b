/*
 * Changes a user's password when the old one matches the stored hash.
 */
package io.ralraro.insights.backend.obfuscated

import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
@Transactional
class UserService(
    private val userRepository: UserRepository,
    private val passwordEncoder: PasswordEncoder
) {
    fun changePassword(email: String, oldPassword: String, newPassword: String) {
        val user = userRepository.findByEmail(email)
        // An unknown email, a user without a password hash and a wrong old password all throw the
        // same error with the same message.
        if (user?.passwordHash == null || !passwordEncoder.matches(oldPassword, user.passwordHash)) {
            throw InsightsSecurityException("Invalid email or password", InsightsSecurityException.ErrorCode.INVALID_CREDENTIALS)
        }
        // No save is needed: the user came from a query in this transaction, so the changed hash
        // is written when the transaction commits.
        user.passwordHash = passwordEncoder.encode(newPassword)
    }
}
