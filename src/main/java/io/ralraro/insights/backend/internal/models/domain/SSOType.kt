/*
 * Kinds of single sign-on an organization may use, including none.
 */
package io.ralraro.insights.backend.internal.models.domain

enum class SSOType {
    SAML,
    OAUTH2,
    OIDC,
    NONE
}
