/*
 * Carries one flag saying whether a password change is required.
 */
package com.garravan.privorio.legacyupdate.plugin.model.response

data class ChangePasswordResponse(val passwordChangeRequired: Boolean)
