/*
 * Maps one specification of a central repo snapshot to central_repo_specification, owning its
 * operations.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.OneToMany
import jakarta.persistence.Table

/**
 * specification is stored in spec_path and serviceType in the nullable "type" column that
 * CentralRepoRowMapping reads. centralRepo has no default and owns the link through
 * central_repo_id. The operations set is filled from
 * CentralRepoSpecificationOperation.specification, and CascadeType.ALL saves and deletes the
 * operations with this specification.
 */
@Entity
@Table(name = "central_repo_specification")
class CentralRepoSpecification(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @Column(name = "spec_id")
    var specId: String = "",

    @Column(name = "spec_path")
    var specification: String,

    @Column(name = "type")
    var serviceType: String?,

    @ManyToOne
    @JoinColumn(name = "central_repo_id")
    var centralRepo: CentralRepo,

    @OneToMany(mappedBy = "specification", cascade = [CascadeType.ALL])
    var operations: Set<@JvmSuppressWildcards CentralRepoSpecificationOperation> = emptySet()
)
