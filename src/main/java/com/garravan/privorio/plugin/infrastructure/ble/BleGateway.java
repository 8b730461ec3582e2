/*
 * Declares Bluetooth LE access: initialize with an Android context, then connect by id.
 */
package com.garravan.privorio.plugin.infrastructure.ble;

import android.content.Context;

import io.reactivex.Observable;

public interface BleGateway {
    void initialize(Context context);

    Observable connect(String deviceId);
}
