/*
 * Maps one specification a service build provides or consumes to service_specification, with the
 * repository and branch the specification comes from.
 */
package io.ralraro.insights.backend.internal.models.domain

import io.ralraro.insights.backend.internal.models.enums.SpecMode
import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.EnumType
import jakarta.persistence.Enumerated
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.OneToMany
import jakarta.persistence.Table

/**
 * repoUrl and branchName may be null. In ContractStatsService.getStats a consumed specification
 * counts as central only when repoUrl equals a central repo URL, so a null repoUrl always counts
 * as a project operation. mode is stored as the enum constant's name, so renaming a SpecMode
 * constant leaves existing rows unreadable. The service field owns the service_id link, and
 * operations cascade with this specification.
 */
@Entity
@Table(name = "service_specification")
class ServiceSpecification(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @Column(name = "spec_id")
    var specId: String = "",

    @Column(name = "spec_repo_url")
    var repoUrl: String?,

    @Column(name = "spec_branch")
    var branchName: String?,

    @Column(name = "spec_path")
    var specification: String,

    @Column(name = "type")
    var serviceType: String?,

    @Enumerated(EnumType.STRING)
    @Column(name = "mode")
    var mode: SpecMode,

    @ManyToOne
    @JoinColumn(name = "service_id")
    var service: Service,

    @OneToMany(mappedBy = "specification", cascade = [CascadeType.ALL])
    var operations: Set<@JvmSuppressWildcards ServiceSpecificationOperation> = emptySet()
)
