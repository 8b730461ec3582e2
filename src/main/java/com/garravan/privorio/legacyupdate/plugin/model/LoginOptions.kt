/*
 * Login fields; csrftoken may be null.
 */
package com.garravan.privorio.legacyupdate.plugin.model

data class LoginOptions(
    val username: String,
    val password: String,
    val csrftoken: String?
)
