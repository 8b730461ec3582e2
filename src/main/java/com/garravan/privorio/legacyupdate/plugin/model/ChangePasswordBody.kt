/*
 * Gson-mapped password change response with "msg" and "error" fields.
 */
package com.garravan.privorio.legacyupdate.plugin.model

import com.google.gson.annotations.SerializedName

internal data class ChangePasswordBody(
    @SerializedName("msg")
    val message: String,
    @SerializedName("error")
    val error: String
)
