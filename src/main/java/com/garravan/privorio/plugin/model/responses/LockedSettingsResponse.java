package com.garravan.privorio.plugin.model.responses;

import j8.a_2;
import j8.c_2;

public class LockedSettingsResponse {

    @a_2
    @c_2("settingKeys")
    private String[] settingKeys;

    /**
     * Starts with an empty array rather than null, so the keys can be iterated without a check.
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
