package com.garravan.privorio.plugin.infrastructure.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.ParcelUuid;

import ba.b0_2;
import ba.f0_2;
import ba.n0_2;

import devices.BleDevice;
import devices.BleDeviceImpl;
import devices.ScannedDevice;

import errors.BleException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import jb.s_2;

import la.g_2;

/**
 * Single shared instance through getInstance. initialize must run first, or bleManager is still
 * null when connect, getDevice or checkAvailability use it.
 */
public class BleGatewayImpl implements BleGateway {
    private f0_2 bleManager;

    /**
     * Caches device objects by address, so repeated getDevice calls for one address return the
     * same object.
     */
    Map connectedDevices = new HashMap();
    private BluetoothAdapter bluetoothAdapter;

    private BleGatewayImpl() {

    }

    /**
     * Turns the three BLE-unusable states and the missing permission into BleException. Any other
     * state returns without throwing.
     */
    private void checkAvailability() {
        switch (bleManager.c()) {
            case BLUETOOTH_NOT_ENABLED:
            case LOCATION_SERVICES_NOT_ENABLED:
                throw new BleException(BleException.ErrorCode.BLE_POWERED_OFF);

            case BLUETOOTH_NOT_AVAILABLE:
                throw new BleException(BleException.ErrorCode.BLE_UNSUPPORTED);

            case LOCATION_PERMISSION_NOT_GRANTED:
                throw new BleException(BleException.ErrorCode.BLE_UNAUTHORIZED);
        }
    }

    private static BleGatewayImpl instance = null;
    public static synchronized BleGatewayImpl getInstance() {
        if (instance == null) {
            instance = new BleGatewayImpl();
        }
        return instance;
    }

    private static void log(int priority, String tag, String message) {
        ue.a_2.d(tag)
                .h(priority, message);
    }

    /**
     * deviceId must be a UUID string. UUID.fromString runs outside the try, so a malformed id
     * throws IllegalArgumentException straight to the caller.
     */
    @Override
    public s_2 connect(String deviceId) {
        g_2 scanSettings =
                new g_2.b_2().b(2).a();

        la.d_2 scanFilter =
                new la.d_2.b_2().j(new ParcelUuid(UUID.fromString(deviceId)))
                        .a();

        s_2 observable;

        // A BleException from the availability check is not thrown. It is passed to s_2.E, and
        // that result is returned instead of the scan.
        try {
            checkAvailability();
            observable =
                    bleManager.d(scanSettings, scanFilter).Z((la.f_2 b) -> {
                        return new ScannedDevice(b);
                    });
        } catch (BleException e) {
            observable = s_2.E(e);
        }

        return observable;
    }

    @Override
    public void initialize(Context context) {
        bleManager = f0_2.a(context);
        f0_2.e(new b0_2.a_2().b(4)
                .c((priority, tag, message) -> {
                    log(priority, tag, message);
                }).a());
        // Needs the same Context as bleManager. The adapter is handed to every BleDeviceImpl
        // created later.
        bluetoothAdapter = context.getSystemService(BluetoothManager.class).getAdapter();
    }

    /**
     * Unlike connect, this lets a BleException from checkAvailability propagate to the caller.
     */
    public BleDevice getDevice(String address) {
        BleDevice device;
        checkAvailability();
        // If a null was stored for the address, the entry is removed and an
        // UnsupportedOperationException is thrown. The next call then creates a new device.
        if (connectedDevices.containsKey(address)) {
            device = (BleDevice) connectedDevices.get(address);
            if (device == null) {
                connectedDevices.remove(address);
                throw new UnsupportedOperationException();
            }
        } else {
            n0_2 bleDevice = bleManager.b(address);
            device = new BleDeviceImpl(bleDevice, bluetoothAdapter);
            connectedDevices.put(address, device);
        }

        return device;
    }
}
