package com.garravan.privorio.plugin.model.options;

/**
 * Defines the list of privorio rest api url paths that refer to modems.
 */
public enum NetworkModemType {

    /**
     * Same path strings as ConfigurationType.WIFI and ConfigurationType.GSM.
     */
    WIFI("wifi"),
    GSM("gsm");

    private final String typePath;

    NetworkModemType(String type) {
        this.typePath = type;
    }

    public String getTypePath() {
        return typePath;
    }

}
