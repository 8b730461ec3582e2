/*
 * Gson-mapped password change request whose fields serialize as "oldpassword", "newpassword" and
 * "csrftoken".
 */
package com.garravan.privorio.legacyupdate.plugin.model

import com.google.gson.annotations.SerializedName

internal data class ChangePasswordInput(
    @SerializedName("oldpassword")
    val oldPassword: String,
    @SerializedName("newpassword")
    val newPassword: String,
    @SerializedName("csrftoken")
    val csrfToken: String
)
