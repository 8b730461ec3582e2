package com.garravan.privorio.plugin.model.apibodies

/**
 * The tokens the REST login answers with.
 */
data class TokenResponse(
    val accessToken: String,
    val refreshToken: String,
)
