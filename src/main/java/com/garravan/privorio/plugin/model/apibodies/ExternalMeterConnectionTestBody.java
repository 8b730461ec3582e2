/*
 * Holds an address, port, provider, and unit under same-named JSON keys. All four can be changed
 * after construction through setters. The class carries no @Expose marks, so it is included under
 * Gson's default settings.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.SerializedName;

public class ExternalMeterConnectionTestBody {
    @SerializedName("address")
    String address;
    @SerializedName("port")
    int port;
    @SerializedName("provider")
    String provider;
    @SerializedName("unit")
    String unit;

    /**
     * Stores the values as given, without checking the port range or null strings.
     */
    public ExternalMeterConnectionTestBody(String address, int port, String provider, String unit) {
        this.address = address;
        this.port = port;
        this.provider = provider;
        this.unit = unit;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getProvider() {
        return provider;
    }

    public String getUnit() {
        return unit;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
