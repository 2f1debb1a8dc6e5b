/*
 * Secures the API: stateless, with the session carried by the jwt cookie, which a filter turns
 * into an authenticated InsightsUserDetails. Ingestion, the root redirect and the health check are
 * open; everything else needs a user, and method security applies the controllers' @PreAuthorize.
 * Failures answer with ErrorResponse JSON. SAML login, when configured, issues the same cookie.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import io.ralraro.insights.backend.internal.models.domain.ErrorResponse
import jakarta.servlet.FilterChain
import jakarta.servlet.http.HttpServletRequest
import jakarta.servlet.http.HttpServletResponse
import org.springframework.beans.factory.ObjectProvider
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.http.HttpHeaders
import org.springframework.http.MediaType
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.config.http.SessionCreationPolicy
import org.springframework.security.core.context.SecurityContextHolder
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder
import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository
import org.springframework.security.web.SecurityFilterChain
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter
import org.springframework.util.ClassUtils
import org.springframework.web.filter.OncePerRequestFilter
import org.springframework.web.util.WebUtils

@Configuration
@EnableMethodSecurity
class SecurityConfig(
    private val tokenService: TokenService,
    private val cookieService: CookieService,
    private val userDetailsService: InsightsUserDetailsService,
    private val saml2SecurityConfig: Saml2SecurityConfig,
    private val objectMapper: ObjectMapper
) {
    @Bean
    fun securityFilterChain(http: HttpSecurity, registrations: ObjectProvider<RelyingPartyRegistrationRepository>): SecurityFilterChain {
        // CSRF is off and no HTTP session is made, so nothing carries over between requests.
        // JwtCookieFilter, placed ahead of the username-password filter, authenticates each
        // request again from its jwt cookie.
        http.csrf { it.disable() }
            .sessionManagement { it.sessionCreationPolicy(SessionCreationPolicy.STATELESS) }
            .authorizeHttpRequests {
                // Only these paths skip authentication. /error stays open so that an error
                // dispatch is not itself rejected.
                it.requestMatchers("/", "/error", "/actuator/health", "/api/build-report", "/api/github-build-report").permitAll()
                    .anyRequest().authenticated()
            }
            .exceptionHandling {
                // A request with no authenticated user on a protected path gets the entry point's
                // error. One that is authenticated but lacks rights gets the access-denied error.
                // writeError writes both, because controller advice never sees failures raised
                // inside the filter chain.
                it.authenticationEntryPoint { _, response, ex -> writeError(response, ErrorResponse.fromAuthException(ex)) }
                    .accessDeniedHandler { _, response, ex -> writeError(response, ErrorResponse.fromAccessDeniedException(ex)) }
            }
            .addFilterBefore(JwtCookieFilter(), UsernamePasswordAuthenticationFilter::class.java)
        // SAML login needs Spring's SAML2 service-provider module, which is not served here (stubs/
        // holds only its registration types), so it is wired only where that module is present.
        if (ClassUtils.isPresent(SAML2_LOGIN_FILTER, null)) {
            // After a successful SAML login the user is loaded by the authentication's name, given
            // the same jwt cookie as any other login and sent to the root.
            // registrations.ifAvailable is null when no registration repository bean exists.
            saml2SecurityConfig.configure(http, { _, response, authentication ->
                response.addHeader(HttpHeaders.SET_COOKIE, cookieService.createCookie(userDetailsService.loadUserByUsername(authentication.name)).toString())
                response.sendRedirect("/")
            }, registrations.ifAvailable)
        }
        return http.build()
    }

    /**
     * UserService uses this encoder to check and hash passwords. matches takes the plain text
     * first and the stored hash second.
     */
    @Bean
    fun passwordEncoder(): PasswordEncoder = BCryptPasswordEncoder()

    /**
     * The HTTP status comes from the ErrorResponse itself, and the body is that object written as
     * JSON straight to the output stream.
     */
    private fun writeError(response: HttpServletResponse, error: ErrorResponse) {
        response.status = error.status
        response.contentType = MediaType.APPLICATION_JSON_VALUE
        objectMapper.writeValue(response.outputStream, error)
    }

    /**
     * The filter is inner so it can use tokenService and writeError. It is created here with new
     * rather than declared as a bean, so it runs only inside this security chain.
     */
    private inner class JwtCookieFilter : OncePerRequestFilter() {
        override fun doFilterInternal(request: HttpServletRequest, response: HttpServletResponse, filterChain: FilterChain) {
            val token = WebUtils.getCookie(request, "jwt")?.value
            // A missing cookie or a blank value leaves the request anonymous. The request still
            // continues, and on a protected path it then ends at the entry point.
            if (!token.isNullOrBlank()) {
                val details = try {
                    tokenService.parseToken(token)
                } catch (e: InsightsSecurityException) {
                    // A bad or expired token ends the request here without calling the rest of the
                    // chain, even on an open path such as /api/build-report. The status is the one
                    // carried by the ErrorResponse.
                    return writeError(response, ErrorResponse.fromInsightsSecurityException(e))
                }
                // The token alone proves identity, so no credentials are kept, and the authorities
                // come from the parsed details.
                SecurityContextHolder.getContext().authentication =
                    UsernamePasswordAuthenticationToken(details, null, details.authorities)
            }
            filterChain.doFilter(request, response)
        }
    }

    companion object {
        /**
         * The class is checked by name with ClassUtils.isPresent, so this configuration loads even
         * when the class is absent from the classpath.
         */
        const val SAML2_LOGIN_FILTER = "org.springframework.security.saml2.provider.service.web.authentication.Saml2WebSsoAuthenticationFilter"
    }
}
