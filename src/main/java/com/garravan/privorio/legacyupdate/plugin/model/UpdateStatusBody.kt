package com.garravan.privorio.legacyupdate.plugin.model

import j8.c_2

/**
 * The c_2 name "msg" differs from the property name message.
 */
data class UpdateStatusBody(@c_2("msg") val message: String, @c_2("status") val status: String)
