/*
 * Builds the error body returned for security failures, with each companion factory turning one
 * exception type into a status code, reason phrase, message and error code. Exceptions without a
 * message fall back to a fixed default text.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.obfuscated.InsightsSecurityException
import java.time.LocalDateTime
import org.springframework.http.HttpStatus
import org.springframework.security.access.AccessDeniedException
import org.springframework.security.core.AuthenticationException

/**
 * timestamp is captured as a string when the object is created, and errorCode stays empty when a
 * response is built directly.
 */
data class ErrorResponse(
    val timestamp: String = LocalDateTime.now().toString(),
    val status: Int,
    val error: String,
    val message: String,
    val errorCode: String = ""
) {
    companion object {
        /**
         * Security exceptions map to 401, and the error code is the name of the value returned by
         * errorCode().
         */
        fun fromInsightsSecurityException(ex: InsightsSecurityException): ErrorResponse {
            return ErrorResponse(
                status = HttpStatus.UNAUTHORIZED.value(),
                error = HttpStatus.UNAUTHORIZED.reasonPhrase,
                message = ex.message ?: "Security error",
                errorCode = ex.errorCode().name
            )
        }

        /**
         * Other authentication failures also map to 401 but carry the fixed
         * AUTHENTICATION_REQUIRED code.
         */
        fun fromAuthException(ex: AuthenticationException): ErrorResponse {
            return ErrorResponse(
                status = HttpStatus.UNAUTHORIZED.value(),
                error = HttpStatus.UNAUTHORIZED.reasonPhrase,
                message = ex.message ?: "Authentication required to access this resource",
                errorCode = "AUTHENTICATION_REQUIRED"
            )
        }

        /**
         * Access denied maps to 403 rather than 401, with the fixed ACCESS_DENIED code.
         */
        fun fromAccessDeniedException(ex: AccessDeniedException): ErrorResponse {
            return ErrorResponse(
                status = HttpStatus.FORBIDDEN.value(),
                error = HttpStatus.FORBIDDEN.reasonPhrase,
                message = ex.message ?: "You don't have permission to access this resource",
                errorCode = "ACCESS_DENIED"
            )
        }
    }
}
