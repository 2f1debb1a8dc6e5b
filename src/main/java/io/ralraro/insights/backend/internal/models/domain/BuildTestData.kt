/*
 * Maps one JPA entity to the build_test_data table, which stores the test data and Ralraro
 * configuration for one build of an organisation as raw JSON text. Rows are keyed by a
 * database-generated identity id.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.EnumType
import jakarta.persistence.Enumerated
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.Index
import jakarta.persistence.Table
import jakarta.persistence.UniqueConstraint
import java.time.LocalDateTime

/**
 * The three-column unique constraint allows only one row per build id, org id and build type, so a
 * second insert for the same triple fails at the database. Each column also gets its own index for
 * single-field lookups.
 */
@Entity
@Table(
    name = "build_test_data",
    uniqueConstraints = [UniqueConstraint(columnNames = ["build_id", "org_id", "build_type"])],
    indexes = [
        Index(columnList = "build_id"),
        Index(columnList = "org_id"),
        Index(columnList = "build_type")
    ]
)
/**
 * Both JSON payloads are nullable TEXT columns, so either may be absent. The timestamps default to
 * construction time.
 */
class BuildTestData(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,
    
    @Column(name = "build_id", nullable = false)
    var buildId: String = "",
    
    @Column(name = "org_id", nullable = false)
    var orgId: String = "",
    
    @Enumerated(EnumType.STRING)
    @Column(name = "build_type", nullable = false)
    var buildType: BuildType = BuildType.SERVICE,
    
    @Column(name = "test_data_json", columnDefinition = "TEXT")
    var testDataJson: String? = null,
    
    @Column(name = "ralraro_config_json", columnDefinition = "TEXT")
    var ralraroConfigJson: String? = null,
    
    @Column(name = "created_ts", nullable = false)
    var createdTs: LocalDateTime = LocalDateTime.now(),
    
    @Column(name = "updated_ts", nullable = false)
    var updatedTs: LocalDateTime = LocalDateTime.now()
)
