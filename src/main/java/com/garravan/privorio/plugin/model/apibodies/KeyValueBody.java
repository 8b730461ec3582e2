/*
 * An immutable key and value pair for Gson. Both fields carry @Expose, so they are kept even by a
 * Gson that writes only exposed fields. Values stay strings, numbers included.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One configuration entry, e.g. {"key": "max_available_current", "value": "16000"}.
 */
public class KeyValueBody {

    @Expose
    @SerializedName("key")
    private final String key;

    @Expose
    @SerializedName("value")
    private final String value;

    public KeyValueBody(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
