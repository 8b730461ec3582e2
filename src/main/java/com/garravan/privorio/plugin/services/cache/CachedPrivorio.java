/*
 * Stores one cached device entry, holding address, serial, channel, verification mode and product
 * code as Gson-named strings. The constructor stores the channel string as given, while setChannel
 * stores the getValue string lowercased; getChannel maps either form back through fromValue.
 * getVerificationMode substitutes INSECURE's string when the stored mode is null or empty.
 */
package com.garravan.privorio.plugin.services.cache;

import com.garravan.privorio.plugin.model.privorio.CertificateVerificationMode;
import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;

import com.google.gson.annotations.SerializedName;

/**
 * Cached privorio data.
 */
public class CachedPrivorio {
    @SerializedName("address")
    private String address;

    @SerializedName("serialNumber")
    private String serialNumber;

    @SerializedName("channel")
    private String channel;

    @SerializedName("verificationMode")
    private String verificationMode;

    @SerializedName("productCode")
    private String productCode;

    /**
     * Keeps the channel string exactly as passed, without the lowercasing that setChannel applies.
     */
    public CachedPrivorio(String address, String serialNumber, String channel, String verificationMode, String productCode) {
        this.address = address;
        this.serialNumber = serialNumber;
        this.channel = channel;
        this.verificationMode = verificationMode;
        this.productCode = productCode;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns whatever fromValue gives for the stored string; PrivorioCacheService treats a null
     * result as REST.
     */
    public CommunicationChannel getChannel() {
        return CommunicationChannel.fromValue(this.channel);
    }

    public String getProductCode() {
        return this.productCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVerificationMode() {
        // Null and empty both fall back, so an entry cached without a mode reads as INSECURE, and
        // a stored SECURE is returned unchanged.
        if (this.verificationMode == null || this.verificationMode.isEmpty()) {
            return CertificateVerificationMode.INSECURE.getVerificationMode();
        }
        return this.verificationMode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setChannel(CommunicationChannel channel) {
        // The lowercased string can differ in case from the one CommunicationChannelInformation
        // stores for the same channel, so whether getChannel maps it back depends on fromValue. A
        // null channel throws NullPointerException here.
        this.channel = channel.getValue().toLowerCase();
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setVerificationMode(String verificationMode) {
        this.verificationMode = verificationMode;
    }
}
