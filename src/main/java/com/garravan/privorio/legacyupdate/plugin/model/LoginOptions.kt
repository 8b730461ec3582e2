package com.garravan.privorio.legacyupdate.plugin.model

internal data class LoginOptions(
    val username: String,
    val password: String,
    val csrftoken: String?
)
