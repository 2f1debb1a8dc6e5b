/*
 * Usage an organization reports: how much of each feature it used.
 */
package io.ralraro.insights.backend.internal.models.dtos.request

data class UsageDto(
    val consumption: List<Consumption>
) {
    data class Consumption(
        val feature: String,
        val used: Long
    )
}
