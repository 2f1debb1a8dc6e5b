/*
 * Maps one user to the user table: the member of an organization who signs in by email, with a
 * role, a password hash and whether the user administers the whole platform.
 */
package io.ralraro.insights.backend.internal.models.domain

import jakarta.persistence.Column
import jakarta.persistence.Entity
import jakarta.persistence.EnumType
import jakarta.persistence.Enumerated
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.ManyToOne
import jakarta.persistence.Table
import java.time.Instant
import java.util.UUID

@Entity
@Table(name = "user")
class User(
    @Id
    val id: String = UUID.randomUUID().toString(),

    @Column(name = "email", unique = true)
    var email: String,

    @ManyToOne
    @JoinColumn(name = "organization_id")
    var organization: Organization? = null,

    @Enumerated(EnumType.STRING)
    @Column(name = "role")
    var role: Role = Role.USER,

    @Column(name = "password_hash")
    var passwordHash: String? = null,

    @Column(name = "is_super_admin")
    var isSuperAdmin: Boolean = false,

    @Column(name = "created_ts")
    val createdTs: Instant = Instant.now()
)
