package com.garravan.privorio.plugin.model.apibodies;

import j8.a_2;
import j8.c_2;

/**
 * A plain holder. current and voltage are ints, and no unit or range is enforced here. socketPhase
 * may be null.
 */
public class LineBody {

    @a_2
    @c_2("current")
    private int current;

    @a_2
    @c_2("voltage")
    private int voltage;


    @a_2
    @c_2("socketPhase")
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
