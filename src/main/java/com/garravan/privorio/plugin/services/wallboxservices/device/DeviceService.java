package com.garravan.privorio.plugin.services.wallboxservices.device;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * What the wallbox says of itself, asked without a serial number: the best certificate
 * verification mode (fetchAppVersion), its REST serial number (fetchDeviceInfo) and API version
 * (fetchDeviceList), and whether the channel answers (fetchRfidList).
 */
public interface DeviceService {
    Maybe fetchAppVersion();
    Maybe fetchDeviceInfo();
    Maybe fetchDeviceList();
    Completable fetchRfidList();
}
