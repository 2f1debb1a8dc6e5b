/*
 * Supplies the public key used to check licenses, built from bytes held in code rather than read
 * from a file or resource. loadPublicKey asks buildKeyBytes for the algorithm header plus key
 * bytes, wraps them in an in-memory stream, and lets the license3j KeyPairReader parse them into a
 * key pair.
 */
package io.ralraro.insights.backend.obfuscated

import java.io.ByteArrayInputStream
import java.security.PublicKey

import ralraro_license.javax0.license3j.io.IOFormat
import ralraro_license.javax0.license3j.io.KeyPairReader

/**
 * Provides the RSA public key for license verification using the embedded binary format.
 * The key is embedded in this file as a byte array using license3j's binary format.
 */
object EmbeddedKeyProvider {

    /**
     * Loads the RSA public key for license verification from embedded binary data.
     * Format: [4 bytes algorithm name "RSA\0"] [DER encoded public key]
     *
     * @return PublicKey for license verification
     * @throws Exception if the key cannot be loaded
     */
    fun loadPublicKey(): PublicKey {
        // Public key in binary format - algorithm prefix + DER-encoded public key
        val key = buildKeyBytes()

        // KeyPairReader reads from a stream, so the byte array is wrapped in a
        // ByteArrayInputStream and nothing is opened on disk.
        val reader = KeyPairReader(ByteArrayInputStream(key))
        // BINARY must match the layout produced by buildKeyBytes; a parse failure propagates to
        // the caller with no fallback.
        val keyPair = reader.readPublic(IOFormat.BINARY)
        // Only the public half of the parsed pair is handed back.
        return keyPair.pair.public
    }

    /**
     * Builds the complete binary key byte array.
     * The structure follows license3j's expected format for RSA public keys.
     */
    private fun buildKeyBytes(): ByteArray {
        // Header: algorithm name "RSA" terminated by a zero byte
        val header = byteArrayOf(
            0x52.toByte(), // 'R'
            0x53.toByte(), // 'S'
            0x41.toByte(), // 'A'
            0x00.toByte()  // '\0'
        )

        // DER-encoded RSA public key
        val der = byteArrayOf(/* PLACEHOLDER: DER-encoded RSA public key bytes */)

        // Combine header and DER
        return header + der
    }
}
