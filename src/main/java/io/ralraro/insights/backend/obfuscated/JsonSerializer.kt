/*
 * Turns a value into JSON with one shared Kotlin-aware mapper; a null value gives null rather than
 * the text null.
 */
package io.ralraro.insights.backend.obfuscated

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

private val mapper = ObjectMapper().registerKotlinModule()
fun Any?.toJson(): String? = this?.let { mapper.writeValueAsString(it) }
