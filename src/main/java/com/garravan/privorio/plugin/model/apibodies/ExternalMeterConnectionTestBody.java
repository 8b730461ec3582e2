package com.garravan.privorio.plugin.model.apibodies;

import j8.c_2;

/**
 * A plain holder with no checks. port is an int, and nothing here limits its range. Null strings
 * are stored as given.
 */
public class ExternalMeterConnectionTestBody {
    @c_2("address")
    String address;
    @c_2("port")
    int port;
    @c_2("provider")
    String provider;
    @c_2("unit")
    String unit;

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
