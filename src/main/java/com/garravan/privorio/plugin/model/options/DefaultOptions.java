/*
 * Holds the connection settings of one device as strings plus an int port, and converts them when
 * read. The address is stripped of slashes, the host URL is built from address and port, the API
 * version is parsed into a SemanticVersion, and the channel is looked up by its lowercase name.
 */
package com.garravan.privorio.plugin.model.options;

import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;
import com.garravan.privorio.plugin.model.privorio.SemanticVersion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Privorio options required for communication
 */
public class DefaultOptions {

    @Expose
    @SerializedName("address")
    private final String address;

    @Expose
    @SerializedName("port")
    private final int port;

    @Expose
    @SerializedName("serialNumber")
    private final String serialNumber;

    @Expose
    @SerializedName("channel")
    private final String channel;

    @Expose
    @SerializedName("apiVersion")
    private final String apiVersion;

    @Expose
    @SerializedName("verificationMode")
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
        // replaceAll treats "/" as a regex that matches only itself, so every slash is removed:
        // "host/" becomes "host".
        return address.replaceAll("/", "");
    }

    public SemanticVersion getApiVersion() {
        // Returns null rather than throwing whenever the SemanticVersion constructor throws, so
        // callers must check for null.
        try {
            return new SemanticVersion(apiVersion);
        } catch (Exception e) {
            return null;
        }

    }

    public CommunicationChannel getChannel() {
        // Lowercases first so that stored values in any case resolve to the same constant; a null
        // channel throws NullPointerException here.
        return CommunicationChannel.fromValue(channel.toLowerCase());
    }

    public String getHost() {
        if (port == 0) {
            return "https://" + getAddress();
        } else {
            return "https://" + getAddress() + ":" + port;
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
