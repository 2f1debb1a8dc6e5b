/*
 * The signed-in user as Spring Security sees it: the email as username, the user's organizations,
 * the User entity when it was loaded, and the profile the authorities come from (ROLE_<role>, and
 * SUPER_ADMIN for a platform super admin).
 */
package io.ralraro.insights.backend.internal.models.domain

import org.springframework.security.core.GrantedAuthority
import org.springframework.security.core.authority.SimpleGrantedAuthority
import org.springframework.security.core.userdetails.UserDetails

class InsightsUserDetails(
    private val email: String,
    val organizations: List<String>,
    val user: User?,
    val userProfile: UserProfile
) : UserDetails {
    constructor(user: User) : this(
        user.email, listOfNotNull(user.organization?.id), user, UserProfile(user.role.name, user.isSuperAdmin)
    )

    class UserProfile(val roleName: String?, private val superAdmin: Boolean) {
        fun isSuperAdmin() = superAdmin
    }

    override fun getAuthorities(): Collection<GrantedAuthority> = listOfNotNull(
        userProfile.roleName?.let { SimpleGrantedAuthority("ROLE_$it") },
        SimpleGrantedAuthority("SUPER_ADMIN").takeIf { userProfile.isSuperAdmin() }
    )

    override fun getPassword(): String? = user?.passwordHash

    override fun getUsername(): String = email
}
