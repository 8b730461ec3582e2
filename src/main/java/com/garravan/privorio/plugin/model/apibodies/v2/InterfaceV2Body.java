package com.garravan.privorio.plugin.model.apibodies.v2;

import j8.FieldName;

public class InterfaceV2Body {

    @FieldName("ipv4Addr")
    String ipv4Addr;
    @FieldName("ipv6Addr")
    String ipv6Addr;
    @FieldName("macAddr")
    String macAddr;
    /**
     * mtu is kept as a String, so numeric use needs parsing and must handle a null or non-numeric
     * value.
     */
    @FieldName("mtu")
    String mtu;
    @FieldName("name")
    String name;
    @FieldName("state")
    String state;
    @FieldName("type")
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
