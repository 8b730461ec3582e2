package com.garravan.privorio.legacyupdate.plugin.model

import com.getcapacitor.PluginCall
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import org.json.JSONException

data class ChangePasswordOptions(
    @SerializedName("host")
    val host: String,
    @SerializedName("oldPassword")
    val oldPassword: String,
    @SerializedName("newPassword")
    val newPassword: String
) {
    companion object {
        fun parse(call: PluginCall): ChangePasswordOptions {
            // An "options" object inside the call data is used if it can be read; if reading it
            // throws JSONException, the whole call data is parsed instead.
            val json = try {
                call.data.getJSONObject("options").toString()
            } catch (e: JSONException) {
                call.data.toString()
            }
            val options = Gson().fromJson(json!!, ChangePasswordOptions::class.java)!!
            return options.copy(host = "http://${options.host}")
        }
    }
}
