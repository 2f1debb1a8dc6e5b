/*
 * One service of the graph with the services that provide the specifications it consumes and
 * those that consume the specifications it provides.
 */
package io.ralraro.insights.backend.internal.models.dtos.response.servicegraph

data class ServiceNode(
    val name: String,
    val repoUrl: String,
    val providers: List<String>,
    val consumers: List<String>
)
