/*
 * Maps one build of a service that names its Ralraro config to the service table, owning the
 * specifications the service provides and consumes in that build.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.OneToMany
import jakarta.persistence.Table
import java.time.LocalDateTime

@Entity
@Table(name = "service")
class Service(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @Column(name = "service_build_id")
    var buildId: Long = 0,

    @Column(name = "org_id")
    var orgId: String = "",

    @Column(name = "repo_id")
    var repoId: String = "",

    @Column(name = "repo_name")
    var repo: String = "",

    @Column(name = "repo_url")
    var repoUrl: String = "",

    @Column(name = "branch")
    var branchName: String = "",

    @Column(name = "ralraro_config_path")
    var ralraroConfigPath: String = "",

    @Column(name = "build_ts")
    var createdAt: LocalDateTime = LocalDateTime.now(),

    @OneToMany(mappedBy = "service", cascade = [CascadeType.ALL])
    var specifications: Set<@JvmSuppressWildcards ServiceSpecification> = emptySet()
)
