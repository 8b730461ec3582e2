/*
 * Gathers the cache entries for one serial number: the serial, verification mode and product code,
 * plus a list of channel and address pairs. updateChannel either overwrites the address of every
 * pair with the same channel or appends the new pair, so a list built only through it holds one
 * pair per channel.
 */
package com.garravan.privorio.plugin.services.cache;

import com.garravan.privorio.plugin.model.privorio.CommunicationChannelInformation;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Cached privorio data grouped by serial number, with all known communication channels.
 */
public class AggregatedCachedPrivorio {

    @SerializedName("serialNumber")
    private String serialNumber;

    @SerializedName("verificationMode")
    private String verificationMode;

    @SerializedName("productCode")
    private String productCode;

    /**
     * The reference is final but the list is mutable. The constructor keeps the caller's list, so
     * updateChannel changes that same list.
     */
    @SerializedName("availableChannels")
    private final ArrayList<CommunicationChannelInformation> availableChannels;

    public AggregatedCachedPrivorio(
            final String serialNumber,
            final String verificationMode,
            final String productCode,
            final ArrayList<CommunicationChannelInformation> availableChannels
    ) {
        this.serialNumber = serialNumber;
        this.verificationMode = verificationMode;
        this.productCode = productCode;
        this.availableChannels = availableChannels;
    }

    /**
     * Returns a new empty list when the field is null, so additions made to that result are not
     * kept here.
     */
    public ArrayList<CommunicationChannelInformation> getAvailableChannels() {
        return this.availableChannels == null ? new ArrayList<>() : this.availableChannels;
    }

    public String getProductCode() {
        return this.productCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getVerificationMode() {
        return verificationMode;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Matches by enum identity after getChannel rebuilds each enum from its string. It updates
     * every matching pair, not only the first, and appends the argument object itself only when
     * nothing matched. It iterates the field directly, so availableChannels must be non-null.
     */
    public void updateChannel(CommunicationChannelInformation channel) {
        boolean updated = false;
        for (CommunicationChannelInformation info : this.availableChannels) {
            if (info.getChannel() == channel.getChannel()) {
                info.setAddress(channel.getAddress());
                updated = true;
            }
        }
        if (!updated) {
            this.availableChannels.add(channel);
        }
    }
}
