/*
 * Carries key-value configuration entries under the JSON key configs. The list can start empty,
 * come from the caller, hold a single pair, or be built from two UDP reports.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.garravan.privorio.plugin.model.responses.udp.UdpReport2Response;
import com.garravan.privorio.plugin.model.responses.udp.UdpReport3Response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationsBody {

    @Expose
    @SerializedName("configs")
    private List<KeyValueBody> configs = null;

    public ConfigurationsBody(List<KeyValueBody> configs) {
        this.configs = configs;
    }

    public ConfigurationsBody() {
        this.configs = new ArrayList<>();
    }


    /**
     * The value must not be null, because replaceAll is called on it.
     */
    public ConfigurationsBody(String key, String value) {
        this.configs = new ArrayList<>();
        // Removes at most one leading and one trailing double quote, so "\"abc\"" becomes abc,
        // while quotes inside the value stay.
        String cleanedString = value.replaceAll("^\"|\"$", "");

        this.configs.add(new KeyValueBody(key, cleanedString));
    }


    /**
     * Produces three entries: the report's maximum current, the nominal voltage computed from the
     * second report, and a fixed min_default_current of "6000", each converted to a string.
     */
    public ConfigurationsBody(UdpReport2Response udpReport2Response, UdpReport3Response udpReport3Response) {
        this.configs = new ArrayList<>();

        this.configs.add(new KeyValueBody("max_available_current", "" + udpReport2Response.getMaxCurrent()));
        this.configs.add(new KeyValueBody("nominal_voltage", "" + udpReport3Response.calculateNominalVoltage()));
        this.configs.add(new KeyValueBody("min_default_current", "6000"));
    }

    /**
     * Appends to whatever list is held, which after the list constructor or setConfigs is the
     * caller's own list object.
     */
    public void addConfig(KeyValueBody config) {
        this.configs.add(config);
    }

    public List<KeyValueBody> getConfigs() {
        return configs;
    }

    public void setConfigs(List<KeyValueBody> configs) {
        this.configs = configs;
    }

}
