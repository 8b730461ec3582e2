/*
 * Collects the results of one service discovery callback. Each serviceFound call appends a found
 * entry, and each serviceLost call appends a lost entry that holds only a serial number. Gson
 * writes the two lists as "added" and "removed". Entries are kept in call order with no duplicate
 * check, so one serial number can appear twice or in both lists. The channel enum is stored as its
 * string value and rebuilt into the enum when read.
 */
package com.garravan.privorio.plugin.model.responses;

import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BrowsingCallbackResponse {

    /**
     * Starts empty rather than null, so a payload with no events serializes as an empty array.
     */
    @SerializedName("added")
    private List<ServiceFoundResponse> added;

    @SerializedName("removed")
    private List<ServiceLostResponse> removed;

    public BrowsingCallbackResponse() {
        this.added = new ArrayList<>();
        this.removed = new ArrayList<>();
    }

    public List<ServiceFoundResponse> getAdded() {
        return this.added;
    }

    public List<ServiceLostResponse> getRemoved() {
        return this.removed;
    }

    /**
     * channel must not be null, since the entry constructor calls getValue on it.
     */
    public void serviceFound(final CommunicationChannel channel, final String serialNumber, final String address, final Integer port, final String name, final String verificationMode, final String type) {
        this.added.add(new ServiceFoundResponse(channel, serialNumber, address, port, name, verificationMode, type));
    }

    public void serviceLost(final String serialNumber) {
        this.removed.add(new ServiceLostResponse(serialNumber));
    }

    /**
     * Replaces the list object outright, so later serviceFound calls append to this list, and
     * passing null makes them throw NullPointerException.
     */
    public void setAdded(final List<ServiceFoundResponse> added) {
        this.added = added;
    }

    public void setRemoved(final List<ServiceLostResponse> removed) {
        this.removed = removed;
    }

    /**
     * A non-static inner class, so each entry belongs to an enclosing response; only serviceFound
     * creates it.
     */
    class ServiceFoundResponse {

        @SerializedName("channel")
        private String channel;
        @SerializedName("serialNumber")
        private String serialNumber;
        @SerializedName("address")
        private String address;
        @SerializedName("port")
        private Integer port;
        @SerializedName("name")
        private String name;
        @SerializedName("verificationMode")
        private final String verificationMode;
        @SerializedName("type")
        private final String type;

        public ServiceFoundResponse(final CommunicationChannel channel, final String serialNumber, final String address, final Integer port, final String name, final String verificationMode, final String type) {
            this.channel = channel.getValue();
            this.serialNumber = serialNumber;
            this.address = address;
            this.port = port;
            this.name = name;
            this.verificationMode = verificationMode;
            this.type = type;
        }

        public String getAddress() {
            return this.address;
        }

        /**
         * Rebuilds the enum from the stored string through fromValue on every call.
         */
        public CommunicationChannel getChannel() {
            return CommunicationChannel.fromValue(this.channel);
        }

        public String getName() {
            return this.name;
        }

        /**
         * Unboxes the Integer port, so a null port throws NullPointerException here.
         */
        public int getPort() {
            return this.port;
        }

        public String getSerialNumber() {
            return this.serialNumber;
        }

        public String getType() {
            return this.type;
        }

        public String getVerificationMode() {
            return this.verificationMode;
        }

    }

    class ServiceLostResponse {

        @SerializedName("serialNumber")
        private String serialNumber;

        public ServiceLostResponse(final String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getSerialNumber() {
            return this.serialNumber;
        }

    }

}
