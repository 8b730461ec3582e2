package com.garravan.privorio.plugin.model.apibodies

/**
 * Body of the REST logout: the refresh token to end.
 */
data class LogoutBody(
    private val refreshToken: String,
)
