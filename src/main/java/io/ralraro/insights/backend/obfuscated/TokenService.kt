/*
 * Issues and reads the signed session token carried in the jwt cookie: the username as subject,
 * the organizations, the role name and the super-admin flag as claims, valid for jwt.expiration
 * seconds. The HMAC key comes from jwt.secret, or is made at start when none is set, so tokens
 * then last until the service restarts.
 */
package io.ralraro.insights.backend.obfuscated

import io.jsonwebtoken.ExpiredJwtException
import io.jsonwebtoken.JwtException
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.security.Keys
import io.ralraro.insights.backend.internal.models.domain.InsightsUserDetails
import org.springframework.beans.factory.annotation.Value
import org.springframework.stereotype.Service
import java.util.Date

@Service
class TokenService(
    @Value("\${jwt.secret:}") secret: String,
    @Value("\${jwt.expiration}") private val jwtExpiration: Long
) {
    private val key = if (secret.isBlank()) Jwts.SIG.HS256.key().build() else Keys.hmacShaKeyFor(secret.toByteArray())

    fun generateToken(username: String, organizations: List<String>, roleName: String?, isSuperAdmin: Boolean): String =
        Jwts.builder()
            .subject(username)
            .claim("organizations", organizations)
            .claim("role", roleName)
            .claim("superAdmin", isSuperAdmin)
            .issuedAt(Date())
            .expiration(Date(System.currentTimeMillis() + jwtExpiration * 1000))
            .signWith(key)
            .compact()

    fun parseToken(token: String): InsightsUserDetails {
        val claims = try {
            Jwts.parser().verifyWith(key).build().parseSignedClaims(token).payload
        } catch (e: ExpiredJwtException) {
            throw InsightsSecurityException("Token has expired", InsightsSecurityException.ErrorCode.TOKEN_EXPIRED)
        } catch (e: JwtException) {
            throw InsightsSecurityException("Invalid token", InsightsSecurityException.ErrorCode.INVALID_TOKEN)
        }
        return InsightsUserDetails(
            claims.subject,
            (claims["organizations"] as? List<*>).orEmpty().map { it.toString() },
            null,
            InsightsUserDetails.UserProfile(claims["role"] as String?, claims["superAdmin"] == true)
        )
    }
}
