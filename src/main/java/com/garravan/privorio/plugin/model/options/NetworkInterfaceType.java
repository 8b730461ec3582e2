package com.garravan.privorio.plugin.model.options;

/**
 * Provides the list of privorio rest api url paths that refer to network interfaces.
 */
public enum NetworkInterfaceType {

    /**
     * Same path strings as NetworkModemType; only the referenced API differs.
     */
    WIFI("wifi"),
    GSM("gsm");

    private final String typePath;

    NetworkInterfaceType(String type) {
        this.typePath = type;
    }

    public String getTypePath() {
        return typePath;
    }

}
