/*
 * Describes one line with a current, a voltage, and a socket phase under matching JSON keys. The
 * two int fields read as 0 when Gson parses JSON that lacks them, and the phase reads as null.
 */
package com.garravan.privorio.plugin.model.apibodies;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LineBody {

    @Expose
    @SerializedName("current")
    private int current;

    @Expose
    @SerializedName("voltage")
    private int voltage;


    @Expose
    @SerializedName("socketPhase")
    private String socketPhase;


    public LineBody(int current, int voltage, String socketPhase) {
        this.current = current;
        this.voltage = voltage;
        this.socketPhase = socketPhase;
    }

    public int getCurrent() {
        return current;
    }
    public String getSocketPhase() {
        return socketPhase;
    }
    public int getVoltage() {
        return voltage;
    }

    public void setCurrent(int current) {
        this.current = current;
    }
    public void setSocketPhase(String socketPhase) {
        this.socketPhase = socketPhase;
    }
    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

}
