/*
 * Lists the update states that Gson reads and writes as JSON strings. Each constant's serialized
 * name matches its own identifier, so renaming a constant in Java leaves its JSON text unchanged.
 */
package com.garravan.privorio.plugin.model.apibodies.v2;

import com.google.gson.annotations.SerializedName;

public enum UpdateStatus {
    @SerializedName("IDLE")IDLE,
    @SerializedName("CANCELLED")CANCELLED ,
    @SerializedName("DOWNLOADING")DOWNLOADING,
    @SerializedName("DOWNLOADED")DOWNLOADED,
    @SerializedName("DOWNLOAD_SCHEDULED")DOWNLOAD_SCHEDULED,
    @SerializedName("DOWNLOAD_FAILED")DOWNLOAD_FAILED,
    @SerializedName("INSTALLING")INSTALLING,
    @SerializedName("INSTALLED")INSTALLED,
    @SerializedName("INSTALLATION_FAILED")INSTALLATION_FAILED,
    @SerializedName("INVALID_SIGNATURE")INVALID_SIGNATURE,
    @SerializedName("SIGNATURE_VERIFIED")SIGNATURE_VERIFIED;
}
