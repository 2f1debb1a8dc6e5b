/*
 * Checks the licence before the application starts: the embedded public key is loaded and the
 * licence is set up against it. Any failure is thrown to main(), which ends the process.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.license.core.LicenseData

class LicenseValidator {
    fun validate() {
        LicenseData.setup(EmbeddedKeyProvider.loadPublicKey())
    }
}
