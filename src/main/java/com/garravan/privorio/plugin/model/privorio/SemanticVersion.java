/*
 * Reduces a version text to its major number.
 */
package com.garravan.privorio.plugin.model.privorio;

/**
 * A version as MAJOR.MINOR.PATCH; the REST API's major version picks its client. A text without a
 * leading number throws.
 */
public class SemanticVersion {

    private final int major;

    public SemanticVersion(String version) {
        // "2.1.0" splits to "2" and gives 2, while "v2.0" throws NumberFormatException.
        this.major = Integer.parseInt(version.split("\\.")[0]);
    }

    public int getMajor() {
        return major;
    }
}
