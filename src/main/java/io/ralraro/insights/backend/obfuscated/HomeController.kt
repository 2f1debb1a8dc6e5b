/*
 * Answers the root path with a redirect to /dashboard; Spring's RedirectView sends it as a 302 by
 * default.
 */
package io.ralraro.insights.backend.obfuscated

import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RestController
import org.springframework.web.servlet.view.RedirectView

@Qualifier("ralraro.HomeController")
@RestController
class HomeController {

    @GetMapping("/")
    fun redirectToDashboard(): RedirectView {
        return RedirectView().apply {
            url = "/dashboard"
        }
    }
}
