package com.garravan.privorio.plugin.model.options;

/**
 * Provides the list of the LOG/MeasurementValue API url paths.
 */
public enum MvaRecordType {

    /**
     * These paths are upper case and match the constant names, unlike the lowercase paths of the
     * other enums.
     */
    MEASUREMENT("MEASUREMENT"),
    LOG("LOG");

    private final String mvaRecordPath;

    MvaRecordType(String mvaRecord) {
        this.mvaRecordPath = mvaRecord;
    }

    public String getMvaRecordPath() {
        return mvaRecordPath;
    }

}
