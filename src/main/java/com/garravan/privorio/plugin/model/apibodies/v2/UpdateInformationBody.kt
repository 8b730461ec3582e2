/*
 * Holds update details: a location that can't be null, and a check date, retry settings,
 * description, certificate and signature that may each be null.
 */
package com.garravan.privorio.plugin.model.apibodies.v2

data class UpdateInformationBody(
    val location: String,
    val checkDate: Long?,
    val retries: Int?,
    val retryInterval: Int?,
    val description: String?,
    val signingCertificate: String?,
    val signature: String?,
)
