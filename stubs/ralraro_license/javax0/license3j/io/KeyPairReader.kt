/*
 * Stand-in for the bundled licence key reader, which no registry serves. It reads a public key in
 * the binary layout EmbeddedKeyProvider describes: the algorithm name ended by a zero byte, then
 * the DER-encoded key. A key that does not parse throws.
 */
package ralraro_license.javax0.license3j.io

import java.io.InputStream
import java.security.KeyFactory
import java.security.KeyPair
import java.security.spec.X509EncodedKeySpec

class KeyPairReader(private val input: InputStream) {

    class LicenseKeyPair(val pair: KeyPair)

    fun readPublic(format: IOFormat): LicenseKeyPair {
        check(format == IOFormat.BINARY) { "Unsupported key format $format" }
        val bytes = input.readBytes()
        val end = bytes.indexOf(0)
        require(end > 0) { "Key has no algorithm header" }
        val algorithm = String(bytes, 0, end, Charsets.US_ASCII)
        val key = KeyFactory.getInstance(algorithm).generatePublic(X509EncodedKeySpec(bytes.copyOfRange(end + 1, bytes.size)))
        return LicenseKeyPair(KeyPair(key, null))
    }
}
