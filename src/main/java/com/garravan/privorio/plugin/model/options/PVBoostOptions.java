/*
 * Request body holding a boost duration, which Gson writes under the key "duration".
 */
package com.garravan.privorio.plugin.model.options;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class PVBoostOptions {

    @SerializedName("duration")
    Integer duration;

    public PVBoostOptions(Integer duration) {
        this.duration = duration;
    }
}
