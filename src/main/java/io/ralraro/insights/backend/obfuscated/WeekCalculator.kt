/*
 * Lists week indexes covering the span between two moments, counting a partial week as a whole
 * one.
 */
package io.ralraro.insights.backend.obfuscated

import java.time.Duration
import java.time.LocalDateTime
import kotlin.math.floor

fun weeksBetween(start: LocalDateTime, end: LocalDateTime): List<Int> {
    val days = Duration.between(start, end).toMillis() / (24.0 * 3600 * 1000)
    // 10 days gives 10/7≈1.43, which is not whole, so 2 weeks and [0, 1]; exactly 14 days also
    // gives [0, 1]; a zero or negative span gives an empty list.
    val totalWeeks = if (days % 7 == 0.0) floor(days / 7).toInt()
    else floor(days / 7).toInt() + 1
    return (0 until totalWeeks).toList()
}
