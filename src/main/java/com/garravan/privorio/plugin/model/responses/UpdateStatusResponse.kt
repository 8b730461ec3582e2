/*
 * Gson reads and writes updateStatus under the JSON key "status"; @Expose keeps the field when
 * Gson only handles exposed fields, and the var lets it be reassigned.
 */
package com.garravan.privorio.plugin.model.responses

import com.garravan.privorio.plugin.model.apibodies.v2.UpdateStatus
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UpdateStatusResponse (
    @field:Expose
    @field:SerializedName("status")
    var updateStatus: UpdateStatus)
