/*
 * Signals a failed security check, such as a missing, expired or forged token or a wrong
 * password; ErrorResponse turns it into a 401 body carrying errorCode().
 */
package io.ralraro.insights.backend.obfuscated

class InsightsSecurityException(message: String, private val errorCode: ErrorCode) : RuntimeException(message) {
    fun errorCode() = errorCode

    enum class ErrorCode {
        INVALID_TOKEN,
        TOKEN_EXPIRED,
        INVALID_CREDENTIALS
    }
}
