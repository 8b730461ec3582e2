package com.garravan.privorio.plugin.model.apibodies

/**
 * Body of the REST login.
 */
data class LoginBody(
    private val username: String,
    private val password: String,
)
