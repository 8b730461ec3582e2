/*
 * Holds one communication channel and its address as Gson-named fields. The channel is kept as its
 * getValue string and turned back into a CommunicationChannel through fromValue on every read.
 */
package com.garravan.privorio.plugin.model.privorio;

import com.google.gson.annotations.SerializedName;

public class CommunicationChannelInformation {
    @SerializedName("channel")
    private String channel;

    @SerializedName("address")
    private String address;

    /**
     * Calls getValue on the channel, so a null channel throws NullPointerException.
     */
    public CommunicationChannelInformation(CommunicationChannel channel, String address) {
        this.channel = channel.getValue();
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public CommunicationChannel getChannel() {
        return CommunicationChannel.fromValue(channel);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setChannel(CommunicationChannel channel) {
        this.channel = channel.getValue();
    }
}
