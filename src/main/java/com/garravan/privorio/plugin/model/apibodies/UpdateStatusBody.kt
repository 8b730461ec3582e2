/*
 * Gson request body that wraps an UpdateStatus under the JSON key updateProcessStatus.
 */
package com.garravan.privorio.plugin.model.apibodies

import com.garravan.privorio.plugin.model.apibodies.v2.UpdateStatus
import com.google.gson.annotations.SerializedName

data class UpdateStatusBody(
    @SerializedName("updateProcessStatus")
    val updateProcessStatus: UpdateStatus
)
