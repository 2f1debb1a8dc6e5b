/*
 * One specification named in a coverage or stub-usage report, checked by BuildReport.validate():
 * a specification whose provider type is git must name its repository and branch.
 */
package io.ralraro.insights.backend.internal.models.domain

data class BuildReportSpec(
    val type: String?,
    val repository: String?,
    val branch: String?,
    val specification: String,
    val reportType: String
) {
    fun missingFields(): List<String> =
        listOfNotNull("repository".takeIf { repository == null }, "branch".takeIf { branch == null })

    fun isInvalid(): Boolean = type.equals("git", ignoreCase = true) && missingFields().isNotEmpty()
}
