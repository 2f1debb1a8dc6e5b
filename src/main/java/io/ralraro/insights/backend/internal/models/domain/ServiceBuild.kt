/*
 * JPA entity recording one build of a service for an organization, repository and branch. Coverage
 * and stub-usage report data are kept as nullable text columns. Every constructor parameter has a
 * default, which lets Kotlin generate the no-argument constructor JPA needs.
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
 * id starts at 0 and takes the database identity on insert. buildTs defaults to when the object is
 * built, not when the row is saved.
 */
@Entity
@Table(name = "service_build")
class ServiceBuild(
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
    
    @Column(name = "repo_url")
    var repoUrl: String = "",
    
    @Column(name = "repo_name")
    var repoName: String = "",
    
    @Column(name = "branch")
    var branch: String = "",
    
    @Column(name = "branch_name")
    var branchName: String = "",
    
    @Column(name = "api_coverage_report_data")
    var apiCoverageReportData: String? = null,
    
    @Column(name = "stub_usage_report_data")
    var stubUsageReportData: String? = null,
    
    @Column(name = "build_ts")
    var buildTs: LocalDateTime = LocalDateTime.now()
)
