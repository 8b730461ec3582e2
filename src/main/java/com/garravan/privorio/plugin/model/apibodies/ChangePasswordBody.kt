package com.garravan.privorio.plugin.model.apibodies

/**
 * Body of the REST password change (a request; the legacy web UI's ChangePasswordBody is a reply).
 */
data class ChangePasswordBody(
    private val username: String,
    private val oldPassword: String,
    private val newPassword: String,
)
