/*
 * Answers a failed security check thrown by a controller or service, such as a wrong password,
 * with 401 and its ErrorResponse.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.domain.ErrorResponse
import org.springframework.http.HttpStatus
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.ExceptionHandler
import org.springframework.web.bind.annotation.RestControllerAdvice

@RestControllerAdvice
class SecurityExceptionHandler {
    @ExceptionHandler(InsightsSecurityException::class)
    fun handle(ex: InsightsSecurityException): ResponseEntity<ErrorResponse> =
        ResponseEntity.status(HttpStatus.UNAUTHORIZED).body(ErrorResponse.fromInsightsSecurityException(ex))
}
