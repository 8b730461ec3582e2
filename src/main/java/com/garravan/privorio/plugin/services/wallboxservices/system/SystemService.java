package com.garravan.privorio.plugin.services.wallboxservices.system;

import com.garravan.privorio.plugin.model.options.InstallerSettingType;

import jb.b_2;
import jb.n_2;

/**
 * Installer operations on a privorio. Deactivation, locking and commissioning take no privorio id;
 * the rest do.
 */
public interface SystemService {
    b_2 deactivateInstallerMode();
    n_2 getInstallerSetting(InstallerSettingType parameter, String privorioId);
    b_2 synchronizeTime(String privorioId, long timestamp);
    b_2 lockSettings(String[] settings);
    n_2 getInstallerModeState(String privorioId);
    b_2 factoryReset(String privorioId);
    b_2 setCommissioningEnabled(Boolean enable);
    b_2 reboot(String privorioId);
    n_2 getLockedSettings(String privorioId);
}
