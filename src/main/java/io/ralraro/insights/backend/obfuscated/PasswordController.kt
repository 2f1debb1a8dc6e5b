/*
 * Accepts a JSON body holding an email, an old password and a new password on POST
 * /api/users/password, and forwards them in that order to UserService.changePassword.
 */
package io.ralraro.insights.backend.obfuscated

import io.ralraro.insights.backend.internal.models.dtos.response.user.PasswordUpdateRequest
import io.ralraro.insights.backend.internal.models.dtos.response.user.PasswordUpdateResponse
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/users/password")
@Qualifier("ralraro.User")
class PasswordController(private val userService: UserService) {

    @PostMapping("")
    fun updatePassword(@RequestBody passwordUpdateRequest: PasswordUpdateRequest): ResponseEntity<PasswordUpdateResponse> {
        // The return value of changePassword is not used. The 200 below is sent only when this
        // call returns normally, and any exception it throws leaves the method before a response
        // is built.
        userService.changePassword(
            passwordUpdateRequest.email, passwordUpdateRequest.oldPassword, passwordUpdateRequest.newPassword
        )
        return ResponseEntity.ok().body(PasswordUpdateResponse())
    }
}
