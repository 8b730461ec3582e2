package com.garravan.privorio.legacyupdate.plugin.model

import com.google.gson.annotations.SerializedName

/**
 * updateStatus defaults to true. The SerializedName names are all lower-case and differ from the property
 * names.
 */
data class StatusOptions(@SerializedName("csrftoken") val csrfToken: String, @SerializedName("updatestatus") val updateStatus: Boolean = true)
