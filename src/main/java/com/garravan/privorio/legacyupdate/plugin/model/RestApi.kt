/*
 * Holds an API alias plus an enable flag that defaults to true.
 */
package com.garravan.privorio.legacyupdate.plugin.model

data class RestApi(val alias: String, val enable: Boolean = true)
