/*
 * Gives lowercase hex MD5 digests of UTF-8 text, plus optional SQL branch conditions.
 */
package io.ralraro.insights.backend.obfuscated

import java.security.MessageDigest

fun md5OfConcatenated(a: String, b: String): String = md5Hex(a + b)
fun md5(input: String): String = md5Hex(input)
fun md5Hex(input: String): String {
    val digest = MessageDigest.getInstance("MD5")
    val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
    // Each of the 16 digest bytes becomes two hex digits, giving 32 characters.
    return bytes.joinToString("") { "%02x".format(it) }
}

/**
 * A condition on the named :branch parameter is added only when a branch is given, so callers bind
 * that parameter only then; null adds nothing.
 */
fun crBranchFilter(branch: String?) = if (branch != null) "AND cr.branch = :branch" else ""
fun sBranchFilter(branch: String?) = if (branch != null) "AND s.branch = :branch" else ""
fun scBranchFilter(branch: String?) = if (branch != null) "AND sc.spec_branch = :branch" else ""
