package com.garravan.privorio.legacyupdate.plugin.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName name "msg" differs from the property name message.
 */
data class UpdateStatusBody(@SerializedName("msg") val message: String, @SerializedName("status") val status: String)
