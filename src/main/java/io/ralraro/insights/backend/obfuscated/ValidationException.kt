/*
 * Signals input that breaks a rule, such as a build report without any report list; it answers
 * with 400 and its message.
 */
package io.ralraro.insights.backend.obfuscated

import org.springframework.http.HttpStatus
import org.springframework.web.bind.annotation.ResponseStatus

@ResponseStatus(HttpStatus.BAD_REQUEST)
class ValidationException(message: String) : RuntimeException(message)
