/*
 * Carries the keys of locked settings as a string array, serialized under "settingKeys".
 */
package com.garravan.privorio.plugin.model.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LockedSettingsResponse {

    @Expose
    @SerializedName("settingKeys")
    private String[] settingKeys;

    /**
     * Starts with an empty array rather than null, so Gson writes an empty list instead of
     * dropping the field.
     */
    public LockedSettingsResponse() {
        this.settingKeys = new String[0];
    }

    public LockedSettingsResponse(final String[] settingKeys) {
        this.settingKeys = settingKeys;
    }

    public String[] getSettingKeys() {
        return this.settingKeys;
    }

    public void setSettingKeys(String[] settingKeys) {
        this.settingKeys = settingKeys;
    }

}
