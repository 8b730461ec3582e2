package com.garravan.privorio.legacyupdate.plugin.model

import com.getcapacitor.PluginCall
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONException

data class DefaultOptions(
    @SerializedName("host")
    val host: String,
    @SerializedName("username")
    val userName: String?,
    @SerializedName("password")
    val password: String?
) {
    companion object {
        fun parse(call: PluginCall): DefaultOptions {
            // Falls back to the whole call data when no "options" object can be read.
            val json = try {
                call.data.getJSONObject("options").toString()
            } catch (e: JSONException) {
                call.data.toString()
            }
            val options = Gson().fromJson(json!!, DefaultOptions::class.java)!!
            return options.copy(host = "http://${options.host}")
        }
    }
}
