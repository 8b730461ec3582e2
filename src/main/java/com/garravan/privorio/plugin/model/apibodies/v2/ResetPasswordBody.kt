/*
 * Immutable value holding a username, recovery key and new password, all private.
 */
package com.garravan.privorio.plugin.model.apibodies.v2

data class ResetPasswordBody(
    private val username: String,
    private val recoveryKey: String,
    private val newPassword: String,
)
