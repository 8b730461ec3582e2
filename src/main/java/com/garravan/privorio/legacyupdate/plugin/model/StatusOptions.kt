package com.garravan.privorio.legacyupdate.plugin.model

import j8.c_2

/**
 * updateStatus defaults to true. The c_2 names are all lower-case and differ from the property
 * names.
 */
data class StatusOptions(@c_2("csrftoken") val csrfToken: String, @c_2("updatestatus") val updateStatus: Boolean = true)
