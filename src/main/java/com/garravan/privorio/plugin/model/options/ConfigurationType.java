package com.garravan.privorio.plugin.model.options;

/**
 * Defines the list of configuration rest api url paths.
 */
public enum ConfigurationType {

    RFID("rfid"),
    TIMESYNCH("timesynch"),
    USB("usb"),
    DIAGNOSTICS("diagnostics"),
    LMGMT("lmgmt"),
    NETWORK("network"),
    GSM("gsm"),
    WIFI("wifi"),
    LAN("lan"),
    OCPP("ocpp"),
    /**
     * The constant name and the path differ here; the path is "externalmeter".
     */
    EXT_METER("externalmeter"),
    RESTAPI("restapi"),
    SYSTEM("system"),
    DISPLAY_TEXT("displaytext"),
    /**
     * This path contains a slash, so it spans two path segments, unlike every other entry.
     */
    LANGUAGE_SPECIFIC_DISPLAY_TEXT("displaytext/lang"),
    PORTAL("portal"),
    IO("io"),
    BLE("ble");

    private final String configPath;

    ConfigurationType(String configPath) {
        this.configPath = configPath;
    }

    /**
     * Gets the config type corresponding rest api path.
     *
     * @return the privorio rest api path
     */
    public String getConfigPath() {
        return configPath;
    }
}
