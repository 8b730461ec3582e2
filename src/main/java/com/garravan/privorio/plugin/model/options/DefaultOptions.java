package com.garravan.privorio.plugin.model.options;

import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;
import com.garravan.privorio.plugin.model.privorio.SemanticVersion;

import j8.a_2;
import j8.c_2;

/**
 * Privorio options required for communication
 */
public class DefaultOptions {

    @a_2
    @c_2("address")
    private final String address;

    @a_2
    @c_2("port")
    private final int port;

    @a_2
    @c_2("serialNumber")
    private final String serialNumber;

    @a_2
    @c_2("channel")
    private final String channel;

    @a_2
    @c_2("apiVersion")
    private final String apiVersion;

    @a_2
    @c_2("verificationMode")
    private final String verificationMode;

    public DefaultOptions(String address, int port, String serialNumber, String channel, String apiVersion, String verificationMode) {

        this.address = address;
        this.port = port;
        this.serialNumber = serialNumber;
        this.channel = channel;
        this.apiVersion = apiVersion;
        this.verificationMode = verificationMode;
    }

    public String getAddress() {
        return address.replaceAll("/", "");
    }

    public SemanticVersion getApiVersion() {
        // Any exception while parsing yields null instead of propagating, so callers must handle a
        // null version.
        try {
            return new SemanticVersion(apiVersion);
        } catch (Exception e) {
            return null;
        }

    }

    public CommunicationChannel getChannel() {
        // Lower-cased before lookup, so mixed-case input matches the same value; a null channel
        // throws NullPointerException.
        return CommunicationChannel.fromValue(channel.toLowerCase());
    }

    public String getHost() {
        if (port == 0) {
            return "https://" + address;
        } else {
            return "https://" + address + ":" + port;
        }
    }

    public int getPort() {
        return port;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVerificationMode() {
        return verificationMode;
    }

}
