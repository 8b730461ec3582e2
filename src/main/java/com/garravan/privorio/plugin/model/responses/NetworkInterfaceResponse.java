/*
 * Describes one interface as a name with its IP and MAC address. Either constructor sets the name,
 * and the address fields can be updated later through their setters.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.privorio.InterfaceType;

import com.google.gson.annotations.SerializedName;

/**
 * One network interface of a wallbox: its type (or name) with its IP and MAC address.
 */
public class NetworkInterfaceResponse {

    /**
     * Holds either an InterfaceType's name or a name given directly; it cannot change after
     * construction.
     */
    @SerializedName("type")
    private final String type;

    @SerializedName("ip")
    private String ip;

    @SerializedName("mac")
    private String mac;

    public NetworkInterfaceResponse(String name, String ip, String mac) {
        this.type = name;
        this.ip = ip;
        this.mac = mac;
    }

    /**
     * Uses the type's getName, so both constructors fill the same field.
     */
    public NetworkInterfaceResponse(InterfaceType type, String ip, String mac) {
        this(type.getName(), ip, mac);
    }

    public String getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
