package com.garravan.privorio.plugin.model.apibodies.v2;

import com.google.gson.annotations.SerializedName;

public class InterfaceV2Body {

    @SerializedName("ipv4Addr")
    String ipv4Addr;
    @SerializedName("ipv6Addr")
    String ipv6Addr;
    @SerializedName("macAddr")
    String macAddr;
    /**
     * mtu is kept as a String, so numeric use needs parsing and must handle a null or non-numeric
     * value.
     */
    @SerializedName("mtu")
    String mtu;
    @SerializedName("name")
    String name;
    @SerializedName("state")
    String state;
    @SerializedName("type")
    String type;

    /**
     * Get IPv4Addr
     * @return IPv4Addr
     */
    public String getIpv4Addr() {
        return ipv4Addr;
    }

    /**
     * Get IPv6Addr
     * @return IPv6Addr
     */
    public String getIpv6Addr() {
        return ipv6Addr;
    }

    /**
     * Get MacAddr
     * @return MacAddr
     */
    public String getMacAddr() {
        return macAddr;
    }

    /**
     * Get MTU
     * @return MTU
     */
    public String getMtu() {
        return mtu;
    }

    /**
     * Get Name
     * @return Name
     */
    public String getName() {
        return name;
    }

    /**
     * Get State
     * @return State
     */
    public String getState() {
        return state;
    }

    /**
     * Get Type
     * @return Type
     */
    public String getType() {
        return type;
    }
}
