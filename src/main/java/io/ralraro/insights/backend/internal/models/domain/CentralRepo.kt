/*
 * Maps one snapshot of a central contract repository to the central_repo table: the repository
 * built in one central repo build, owning its specifications. It also declares the
 * CentralRepoRowMapping that CentralRepoRepository.loadLatestRows uses for its flat rows.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.CascadeType
import jakarta.persistence.Column
import jakarta.persistence.ColumnResult
import jakarta.persistence.ConstructorResult
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.GenerationType
import jakarta.persistence.Id
import jakarta.persistence.OneToMany
import jakarta.persistence.SqlResultSetMapping
import jakarta.persistence.Table
import java.time.LocalDateTime

/**
 * The mapping builds each CentralRepoRow through its constructor, so the ColumnResult entries are
 * matched to its parameters by position: "id" fills centralRepoId, and so on down to
 * "response_code" filling responseCode. The query must return columns under exactly these names. A
 * field added to CentralRepoRow needs a ColumnResult at the same position and with a matching
 * type. The "type" column is declared String and may be null, which is why CentralRepoRow.type is
 * String?.
 */
@Entity
@Table(name = "central_repo")
@SqlResultSetMapping(
    name = "CentralRepoRowMapping",
    classes = [ConstructorResult(
        targetClass = CentralRepoRow::class,
        columns = [
            ColumnResult(name = "id", type = Long::class),
            ColumnResult(name = "org_id", type = String::class),
            ColumnResult(name = "repo_id", type = String::class),
            ColumnResult(name = "repo_name", type = String::class),
            ColumnResult(name = "repo_url", type = String::class),
            ColumnResult(name = "branch", type = String::class),
            ColumnResult(name = "build_ts", type = LocalDateTime::class),
            ColumnResult(name = "service_specification_id", type = Long::class),
            ColumnResult(name = "spec_id", type = String::class),
            ColumnResult(name = "spec_path", type = String::class),
            ColumnResult(name = "type", type = String::class),
            ColumnResult(name = "operation_id", type = Long::class),
            ColumnResult(name = "operation_key", type = String::class),
            ColumnResult(name = "path", type = String::class),
            ColumnResult(name = "method", type = String::class),
            ColumnResult(name = "response_code", type = Int::class)
        ]
    )]
)
/**
 * The id of 0 is replaced by the database-assigned IDENTITY value on insert. buildTs defaults to
 * the time the object is built, not the time of the row. The specifications link is owned by
 * CentralRepoSpecification.centralRepo, so central_repo_id is written from each specification's
 * own field. Adding a specification to this set alone does not link it. CascadeType.ALL persists
 * and removes the specifications together with the repo.
 */
class CentralRepo(
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    var id: Long = 0,

    @Column(name = "central_repo_build_id")
    var buildId: Long = 0,

    @Column(name = "org_id")
    var orgId: String = "",

    @Column(name = "repo_id")
    var repoId: String = "",

    @Column(name = "repo_name")
    var repoName: String = "",

    @Column(name = "repo_url")
    var repoUrl: String = "",

    @Column(name = "branch")
    var branch: String = "",

    @Column(name = "build_ts")
    var buildTs: LocalDateTime = LocalDateTime.now(),

    @OneToMany(mappedBy = "centralRepo", cascade = [CascadeType.ALL])
    var specifications: Set<@JvmSuppressWildcards CentralRepoSpecification> = emptySet()
)
