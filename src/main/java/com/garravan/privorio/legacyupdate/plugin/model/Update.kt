/*
 * Pairs a Version with the URL string to download it from.
 */
package com.garravan.privorio.legacyupdate.plugin.model

data class Update(val version: Version, val downloadUrl: String)
