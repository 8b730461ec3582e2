package com.garravan.privorio.plugin.model.responses.udp;

import j8.c_2;

import java.util.ArrayList;
import java.util.List;

public class UdpReport1Response {
    @c_2("ID")
    private int reportId;
    @c_2("Product")
    private String productName;
    @c_2("Serial")
    private String serialNumber;
    @c_2("Firmware")
    private String firmware;
    @c_2("COM-Module")
    private int comModuleStatus;
    @c_2("Sec")
    private long secondsSinceStartup;
    @c_2("DIP-Sw1")
    private String dipSwitch1;
    @c_2("DIP-Sw2")
    private String dipSwitch2;
    @c_2("timeQ")
    private int clockStatus;
    @c_2("Backend")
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
     * Decodes the two DIP switch strings into 14 flags: bits 6 down to 0 of switch 1, then the
     * same bits of switch 2. Bit 7 and higher are ignored. Integer.decode accepts decimal, "0x" or
     * "#" hex, and leading-zero octal. For example, "0x41" gives true, five falses, then true. If
     * either string is null the list is empty; a malformed string throws NumberFormatException.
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
