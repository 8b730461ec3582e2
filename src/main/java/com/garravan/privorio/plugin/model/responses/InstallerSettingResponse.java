/*
 * Holds the allowed values of a setting, which Gson writes under "values".
 */
package com.garravan.privorio.plugin.model.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The values an installer setting can take.
 */
public class InstallerSettingResponse {

    @Expose
    @SerializedName("values")
    private String[] values;

    /**
     * Starts with an empty array, so Gson writes [] rather than leaving out a null field.
     */
    public InstallerSettingResponse() {
        this.values = new String[0];
    }

    public InstallerSettingResponse(final String[] values) {
        this.values = values;
    }

    public void setValues(String[] values) {
        this.values = values;
    }
}
