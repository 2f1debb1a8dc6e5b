package io.ralraro.insights.backend

import io.ralraro.insights.backend.obfuscated.TokenService
import jakarta.servlet.http.Cookie
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.test.web.servlet.MockMvc

/** Starts the Spring context against MariaDB, behind the licence check that main() runs. */
@SpringBootTest(properties = ["jwt.secret=${IntegrationTest.SECRET}"])
@AutoConfigureMockMvc
abstract class IntegrationTest {
    @Autowired
    lateinit var mockMvc: MockMvc

    @Autowired
    lateinit var tokenService: TokenService

    fun cookie(user: String = "user@example.com", orgs: List<String> = emptyList(), role: String? = "USER", superAdmin: Boolean = false) =
        Cookie("jwt", tokenService.generateToken(user, orgs, role, superAdmin))

    companion object {
        const val SECRET = "integration-test-secret-of-at-least-32-bytes"
    }
}
