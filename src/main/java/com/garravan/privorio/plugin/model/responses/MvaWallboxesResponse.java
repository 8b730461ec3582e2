/*
 * Filled by Gson alone; each entry stays a JsonObject, so its fields pass through without a model
 * class.
 */
package com.garravan.privorio.plugin.model.responses;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The body of the MVA list (GET mvas/): one entry a wallbox with an MVA, passed on as the wallbox
 * sends it.
 */
public class MvaWallboxesResponse {

    @SerializedName("mvas")
    private List<JsonObject> mvas;
}
