package com.garravan.privorio.plugin.model.apibodies

/**
 * The access token the REST fresh login answers with.
 */
data class AccessTokenResponse(
    val accessToken: String,
)
