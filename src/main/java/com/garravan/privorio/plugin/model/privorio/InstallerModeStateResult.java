/*
 * Carries installer mode state as a remaining-seconds count and an active flag, using the JSON
 * names installerModeRemainingSeconds and installerModeIsActive. The no-arg constructor leaves
 * them at 0 and false, and the two-argument constructor sets both.
 */
package com.garravan.privorio.plugin.model.privorio;

import com.google.gson.annotations.SerializedName;

public class InstallerModeStateResult {
    @SerializedName("installerModeRemainingSeconds")
    private int installerModeRemainingSeconds;
    @SerializedName("installerModeIsActive")
    private boolean installerModeIsActive;

    public InstallerModeStateResult() {
    }

    public InstallerModeStateResult(
            final int installerModeRemainingSeconds,
            final boolean installerModeIsActive
    ) {
        this.installerModeRemainingSeconds = installerModeRemainingSeconds;
        this.installerModeIsActive = installerModeIsActive;
    }

    public int getInstallerModeRemainingSeconds() {
        return this.installerModeRemainingSeconds;
    }

    /**
     * Reads the field serialized as installerModeIsActive; the accessor name and the JSON key
     * differ.
     */
    public boolean isInstallerModeActive() {
        return this.installerModeIsActive;
    }

    public void setInstallerModeActive(final boolean installerModeIsActive) {
        this.installerModeIsActive = installerModeIsActive;
    }

    public void setInstallerModeRemainingSeconds(final int installerModeRemainingSeconds) {
        this.installerModeRemainingSeconds = installerModeRemainingSeconds;
    }
}
