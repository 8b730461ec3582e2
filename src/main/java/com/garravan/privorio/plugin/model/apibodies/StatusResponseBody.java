package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Status reply. status is a primitive int and reads 0 when never assigned, while acceptStatus and
 * msg stay null.
 */
public class StatusResponseBody {
    @Expose
    @SerializedName("acceptStatus")
    private AcceptStatus acceptStatus;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("status")
    private int status;

    /**
     * @return The acceptStatus
     */
    public AcceptStatus getAcceptStatus() {
        return acceptStatus;
    }

    /**
     * @return The msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * @return The status
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param acceptStatus The acceptStatus
     */
    public void setAcceptStatus(AcceptStatus acceptStatus) {
        this.acceptStatus = acceptStatus;
    }

    /**
     * @param msg The msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * @param status The status
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
