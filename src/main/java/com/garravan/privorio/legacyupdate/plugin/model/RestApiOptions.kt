/*
 * Pairs a RestApi with a CSRF token, and build wraps the alias with enable left true.
 */
package com.garravan.privorio.legacyupdate.plugin.model

data class RestApiOptions(val restapi: RestApi, val csrftoken: String) {
    companion object {
        fun build(apiAlias: String, csrftoken: String) = RestApiOptions(RestApi(apiAlias), csrftoken)
    }
}
