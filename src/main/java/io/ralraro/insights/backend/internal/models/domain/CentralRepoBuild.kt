/*
 * Maps one central repository build record to the central_repo_build table, storing organisation,
 * build definition, repository and branch identifiers together with the build's report data as a
 * single string.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.Table
import java.time.LocalDateTime

/**
 * No column here sets nullable or a unique constraint, so the same build id can be stored more
 * than once. Every string field defaults to empty and buildTs to construction time.
 */
@Entity
@Table(name = "central_repo_build")
class CentralRepoBuild(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,
    
    @Column(name = "org_id")
    var orgId: String = "",
    
    @Column(name = "build_definition_id")
    var buildDefinitionId: String = "",
    
    @Column(name = "build_id")
    var buildId: String = "",
    
    @Column(name = "repo_id")
    var repoId: String = "",
    
    @Column(name = "repo_name")
    var repoName: String = "",
    
    @Column(name = "repo_url")
    var repoUrl: String = "",
    
    @Column(name = "branch")
    var branch: String = "",
    
    @Column(name = "branch_name")
    var branchName: String = "",
    
    @Column(name = "report_data")
    var reportData: String = "",
    
    @Column(name = "build_ts")
    var buildTs: LocalDateTime = LocalDateTime.now()
)
