/*
 * Names one usage counter: a metric of an organization.
 */
package io.ralraro.insights.backend.internal.models.domain

data class OrgMetricKey(
    val orgId: String,
    val metric: String
)
