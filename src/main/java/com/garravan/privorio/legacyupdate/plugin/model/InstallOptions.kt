/*
 * Install request body; updateinstall defaults to true.
 */
package com.garravan.privorio.legacyupdate.plugin.model

internal data class InstallOptions(
    val csrftoken: String,
    val updateinstall: Boolean = true
)
