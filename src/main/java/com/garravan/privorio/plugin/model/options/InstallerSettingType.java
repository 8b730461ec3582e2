package com.garravan.privorio.plugin.model.options;

import com.garravan.privorio.plugin.infrastructure.ble.PrivorioParameter;

/**
 * Possible installer settings, such as "VOLTAGES", correspondent to BLE command available.
 */
public enum InstallerSettingType {

    VOLTAGES(PrivorioParameter.INST_SETTINGS_VOLTAGES, "inst_settings_voltages"),
    PHASE_ROTATIONS(PrivorioParameter.INST_SETTINGS_PHASE_ROTATIONS, "inst_settings_phase_rotations"),
    X1_1_MODES(PrivorioParameter.INST_SETTINGS_X1_1_MODES, "inst_settings_x1_1_modes"),
    X1_2_MODES(PrivorioParameter.INST_SETTINGS_X1_2_MODES, "inst_settings_x1_2_modes"),
    X2_MODES(PrivorioParameter.INST_SETTINGS_X2_MODES, "inst_settings_x2_modes");

    /**
     * Each constant pairs a BLE parameter with a lowercase name; both fields are final and
     * package-private.
     */
    final PrivorioParameter bleParameter;
    /**
     * Not the same as Enum.name(): VOLTAGES.name() is "VOLTAGES", while getName() returns
     * "inst_settings_voltages".
     */
    final String name;

    InstallerSettingType(PrivorioParameter bleParameter, String name) {
        this.bleParameter = bleParameter;
        this.name = name;
    }

    /**
     * Provides the installer setting's BLE parameter.
     *
     * @return the installer setting's BLE parameter.
     */
    public PrivorioParameter getBleParameter() {
        return bleParameter;
    }

    /**
     * Provides the installer setting's name.
     *
     * @return the installer setting's name.
     */
    public String getName() {
        return name;
    }

}
