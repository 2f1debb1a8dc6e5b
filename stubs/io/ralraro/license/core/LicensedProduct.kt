/*
 * Stand-in for the maker's licence library: the products a licence can cover.
 */
package io.ralraro.license.core

enum class LicensedProduct {
    INSIGHTS
}
