package com.garravan.privorio.plugin.infrastructure.ble;

import android.content.Context;

import jb.s_2;

/**
 * Call initialize with a Context before connect.
 */
public interface BleGateway {
    void initialize(Context context);

    s_2 connect(String deviceId);
}
