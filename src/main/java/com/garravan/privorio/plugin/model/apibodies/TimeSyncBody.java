/*
 * Carries one time value, which Gson writes under the key time.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.SerializedName;

public class TimeSyncBody {

    @SerializedName("time")
    long time;

    public TimeSyncBody(long time) {
        this.time = time;
    }
}
