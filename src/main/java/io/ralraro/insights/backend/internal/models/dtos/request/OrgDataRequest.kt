/*
 * Query parameters of the contract views: the organization, an ISO date-time window and an
 * optional branch.
 */
package io.ralraro.insights.backend.internal.models.dtos.request

import org.springframework.format.annotation.DateTimeFormat
import java.time.ZonedDateTime

data class OrgDataRequest(
    val orgId: String,
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    val startDate: ZonedDateTime,
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
    val endDate: ZonedDateTime,
    val branch: String? = null
)
