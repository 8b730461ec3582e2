package com.garravan.privorio.plugin.model.apibodies

/**
 * Body of the REST fresh login, which renews the access token only.
 */
data class FreshLoginBody(
    private val username: String,
    private val password: String,
)
