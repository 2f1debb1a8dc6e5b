/*
 * Joins three strings and a number with pipes, so a, b, c and 3 give a|b|c|3.
 */
package io.ralraro.insights.backend.obfuscated

fun buildKey(first: String, second: String, third: String, number: Int): String =
    listOf(first, second, third, number).joinToString("|")
