/*
 * Builds the jwt cookie that carries the session token and the cookie that removes it.
 * createCookie asks TokenService for a token from the user details and sets it as an HttpOnly,
 * SameSite=Strict cookie on path "/", with a lifetime of jwtExpiration seconds. clearCookie sends
 * the same name and path with an empty value and a max age of 0.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.beans.factory.annotation.Value
import org.springframework.core.env.Environment
import org.springframework.http.ResponseCookie
import org.springframework.stereotype.Service
import java.time.Duration

@Service
@Qualifier("ralraro.CookieService")
class CookieService(
    private val tokenService: TokenService,
    private val environment: Environment
) {

    /**
     * Spring fills this from jwt.expiration after construction, and Duration.ofSeconds reads it as
     * seconds.
     */
    @Value("\${jwt.expiration}")
    var jwtExpiration: Long = 0

    /**
     * The role name is null when either the user or its role is missing, and the super-admin flag
     * defaults to false.
     */
    fun createCookie(details: InsightsUserDetails) : ResponseCookie {
        val jwt: String = tokenService.generateToken(
            details.username,
            details.organizations,
            details.user?.role?.name,
            details.user?.isSuperAdmin ?: false
        )

        // The Secure flag is set only under the "prod" profile, so under other profiles the cookie
        // can also go over plain HTTP.
        val isProd = environment.activeProfiles.contains("prod")

        return ResponseCookie.from("jwt", jwt)
            .httpOnly(true)
            .secure(isProd)
            .path("/")
            .maxAge(Duration.ofSeconds(jwtExpiration))
            .sameSite("Strict")
            .build()
    }

    fun clearCookie() : ResponseCookie{
        return ResponseCookie.from("jwt", "")
            .httpOnly(true)
            .secure(false)
            .path("/")
            .maxAge(0)
            .sameSite("Strict")
            .build()
    }
}
