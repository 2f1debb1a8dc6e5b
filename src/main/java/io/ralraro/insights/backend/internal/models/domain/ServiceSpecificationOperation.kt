/*
 * Maps one operation of a service specification to service_specification_operation: count is how
 * often a stub served it, coverageStatus what the coverage report says of a provided one.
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
@Table(name = "service_specification_operation")
class ServiceSpecificationOperation(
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

    @Column(name = "count")
    var count: Int = 0,

    @Column(name = "coverage_status")
    var coverageStatus: String? = null,

    @ManyToOne
    @JoinColumn(name = "service_specification_id")
    var specification: ServiceSpecification
)
