/*
 * Stand-in for the maker's licence library: the licence kinds this project reads.
 */
package io.ralraro.license.core

enum class LicenseType {
    TRIAL
}
