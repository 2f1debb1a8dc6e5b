package io.ralraro.insights.backend.obfuscated

// Turns SSH, git:// and http(s) remotes into an https:// URL without the .git suffix
fun String.normalizeGitUrl(): String {
    val url = this
    val scp = Regex("^git@([\\w.-]+):([\\w-]+)/([\\w.-]+)(\\.git)?$")
    val git = Regex("^git://([\\w.-]+)/([\\w-]+)/([\\w.-]+)(\\.git)?$")
    val https = Regex("^https?://(?:[^@]+@)?([\\w.-]+)/([\\w-]+)/([\\w.-]+)(\\.git)?$")
    scp.find(url)?.let {
        val (host, owner, repo) = it.destructured
        // The repo group also accepts dots, so it can swallow a trailing .git and leave the
        // optional group empty, which is why the suffix is stripped here.
        return "https://$host/$owner/${repo.replace(Regex("\\.git$"), "")}"
    }
    git.find(url)?.let {
        val (host, owner, repo) = it.destructured
        return "https://$host/$owner/${repo.replace(Regex("\\.git$"), "")}"
    }
    https.find(url)?.let {
        val (host, owner, repo) = it.destructured
        return "https://$host/$owner/${repo.replace(Regex("\\.git$"), "")}"
    }
    return url
}
