package com.garravan.privorio.plugin.services.wallboxservices.system;

import com.garravan.privorio.plugin.model.options.InstallerSettingType;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * Installer operations on a privorio. Deactivation, locking and commissioning take no privorio id;
 * the rest do.
 */
public interface SystemService {
    Completable deactivateInstallerMode();
    Maybe getInstallerSetting(InstallerSettingType parameter, String privorioId);
    Completable synchronizeTime(String privorioId, long timestamp);
    Completable lockSettings(String[] settings);
    Maybe getInstallerModeState(String privorioId);
    Completable factoryReset(String privorioId);
    Completable setCommissioningEnabled(Boolean enable);
    Completable reboot(String privorioId);
    Maybe getLockedSettings(String privorioId);
}
