/*
 * Device queries made without a serial number or a login. The results are raw Maybes whose values
 * each implementation decides, and the availability check is a Completable.
 */
package com.garravan.privorio.plugin.services.wallboxservices.device;

import io.reactivex.Completable;
import io.reactivex.Maybe;

/**
 * What the wallbox says of itself, asked without a serial number: the best certificate
 * verification mode, its REST serial number and API version, and whether the channel answers.
 */
public interface DeviceService {
    Maybe predictBestCertificateVerificationMode();
    Maybe readRestApiSerialNumber();
    Maybe readRestApiVersion();
    Completable isCommunicationChannelAvailable();
}
