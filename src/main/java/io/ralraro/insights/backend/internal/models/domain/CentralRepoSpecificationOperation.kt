/*
 * Maps one operation of a central repo specification to central_repo_specification_operation;
 * key is the specification id, path, method and response code joined by buildKey.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.Table

@Entity
@Table(name = "central_repo_specification_operation")
class CentralRepoSpecificationOperation(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @Column(name = "operation_key")
    var key: String,

    @Column(name = "path")
    var path: String,

    @Column(name = "method")
    var method: String,

    @Column(name = "response_code")
    var responseCode: Int,

    @ManyToOne
    @JoinColumn(name = "central_repo_specification_id")
    var specification: CentralRepoSpecification
)
