/*
 * Gives the UTC wall-clock time of the same instant, with no zone attached.
 */
package io.ralraro.insights.backend.obfuscated

import java.time.LocalDateTime
import java.time.ZoneId
import java.time.ZonedDateTime

fun ZonedDateTime.toUtcLocalDateTime(): LocalDateTime =
    withZoneSameInstant(ZoneId.of("UTC")).toLocalDateTime()
