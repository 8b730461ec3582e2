/*
 * Wraps one optional language, which defaults to null when omitted.
 */
package com.garravan.privorio.plugin.model.options

data class UpdateLanguageOptions(val language: String?=null)
