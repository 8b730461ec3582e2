/*
 * Holds the current and required version strings and a required update count.
 */
package com.garravan.privorio.legacyupdate.plugin.model.response

data class VersionResponse(val currentVersion: String, val requiredVersion: String, val requiredNumberOfUpdates: Int)
