/*
 * Receives UDP report 1 as decoded by Gson: product and firmware identity, status codes, uptime,
 * and two DIP switch strings. The getters return fields as read. Only
 * getConvertedDipSwitchSettings derives a value, the flat switch list that PrivorioResponse's UDP
 * constructor stores.
 */
package com.garravan.privorio.plugin.model.responses.udp;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UdpReport1Response {
    @SerializedName("ID")
    private int reportId;
    @SerializedName("Product")
    private String productName;
    @SerializedName("Serial")
    private String serialNumber;
    @SerializedName("Firmware")
    private String firmware;
    @SerializedName("COM-Module")
    private int comModuleStatus;
    @SerializedName("Sec")
    private long secondsSinceStartup;
    @SerializedName("DIP-Sw1")
    private String dipSwitch1;
    @SerializedName("DIP-Sw2")
    private String dipSwitch2;
    @SerializedName("timeQ")
    private int clockStatus;
    @SerializedName("Backend")
    private int backendStatus;

    public int getBackendStatus() {
        return backendStatus;
    }

    public int getClockStatus() {
        return clockStatus;
    }

    public int getComModuleStatus() {
        return comModuleStatus;
    }

    /**
     * Builds a new list on each call, taking seven bits per string from bit 6 down to bit 0,
     * switch 1 first, for 14 entries in all; bits 7 and above are ignored. The list stays empty if
     * either string is null. For "0x24" (36) the first seven entries are false, true, false,
     * false, true, false, false. Integer.decode accepts decimal, 0x or # hex, and leading-zero
     * octal, and throws NumberFormatException otherwise.
     */
    public List<Boolean> getConvertedDipSwitchSettings() {
        List<Boolean> convertedDipSwitchSettings = new ArrayList<>();
        if (dipSwitch1 != null && dipSwitch2 != null) {
            int dipSwitches = Integer.decode(dipSwitch1);
            for (int offset = 6; offset >= 0; offset--) {
                convertedDipSwitchSettings.add((dipSwitches & (1 << offset)) != 0);
            }
            dipSwitches = Integer.decode(dipSwitch2);
            for (int offset = 6; offset >= 0; offset--) {
                convertedDipSwitchSettings.add((dipSwitches & (1 << offset)) != 0);
            }
        }
        return convertedDipSwitchSettings;
    }

    public String getDipSwitch1() {
        return dipSwitch1;
    }

    public String getDipSwitch2() {
        return dipSwitch2;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getProductName() {
        return productName;
    }

    public int getReportId() {
        return reportId;
    }

    public long getSecondsSinceStartup() {
        return secondsSinceStartup;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
