/*
 * Stand-in for the maker's licence library, which no registry serves. It holds only the members
 * this project calls, and it always refuses: no licence ever validates, so setup never returns.
 */
package io.ralraro.license.core

import java.security.PublicKey

class LicenseData private constructor(val licenseType: LicenseType, private val limits: Map<LicensedProduct, Int>) {

    /**
     * Throws when the count is past the product's limit, as its caller in the ingest path expects.
     */
    fun exceedsLimit(count: Int, product: LicensedProduct) {
        val limit = limits[product] ?: 0
        if (count > limit) throw LicenseException("$product licence allows $limit operations, found $count")
    }

    class LicenseException(message: String) : RuntimeException(message)

    companion object {
        /**
         * A real licence would be verified against the public key here; this stand-in has no
         * licence to verify, so it refuses every time.
         */
        fun setup(publicKey: PublicKey): LicenseData =
            throw LicenseException("No valid licence for key ${publicKey.algorithm}: this build carries the licence stand-in, which refuses every licence")
    }
}
