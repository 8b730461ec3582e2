/*
 * Wraps an RxAndroidBle client in a lazily created singleton that scans for devices by service
 * UUID and hands out device wrappers cached by address. initialize must run before connect or
 * getDevice, because it creates the client and reads the Bluetooth adapter that both use. Each of
 * those calls first checks the client's state and turns disabled, missing or unpermitted Bluetooth
 * into a BleException. getDevice stores each wrapper it builds in an address map, so later calls
 * for the same address return that same object.
 */
package com.garravan.privorio.plugin.infrastructure.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.ParcelUuid;

import com.polidea.rxandroidble2.LogConstants;
import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.RxBleDevice;
import com.polidea.rxandroidble2.scan.ScanFilter;
import com.polidea.rxandroidble2.scan.ScanResult;
import com.polidea.rxandroidble2.scan.ScanSettings;

import devices.BleDevice;
import devices.BleDeviceImpl;
import devices.ScannedDevice;

import errors.BleException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;

import timber.log.Timber;

public class BleGatewayImpl implements BleGateway {
    private RxBleClient bleManager;

    /**
     * Cache filled only by getDevice, keyed by the address string passed in.
     */
    Map devicesByAddress = new HashMap();
    private BluetoothAdapter bluetoothAdapter;

    private BleGatewayImpl() {

    }

    /**
     * Bluetooth or location services off give BLE_POWERED_OFF, no Bluetooth hardware gives
     * BLE_UNSUPPORTED, and a missing location permission gives BLE_UNAUTHORIZED; any other state
     * returns normally.
     */
    private void checkAvailability() {
        switch (bleManager.getState()) {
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
    /**
     * Synchronized, so concurrent first calls cannot each create an instance; initialize must
     * still be called on the returned object.
     */
    public static synchronized BleGatewayImpl getInstance() {
        if (instance == null) {
            instance = new BleGatewayImpl();
        }
        return instance;
    }

    /**
     * Sends the library's log lines to Timber with the library's own tag and priority.
     */
    private static void log(int priority, String tag, String message) {
        Timber.tag(tag)
                .log(priority, message);
    }

    @Override
    public Observable connect(String deviceId) {
        // Low-latency mode scans most aggressively, using more power in exchange for faster
        // discovery.
        ScanSettings scanSettings =
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();

        // The device id is parsed as a UUID and used as a service filter, so only advertisements
        // carrying that service match; a malformed id throws IllegalArgumentException here,
        // outside the try below.
        ScanFilter scanFilter =
                new ScanFilter.Builder().setServiceUuid(new ParcelUuid(UUID.fromString(deviceId)))
                        .build();

        Observable observable;

        // A BleException from the availability check is not thrown. It is passed to Observable.error, and
        // that result is returned instead of the scan.
        try {
            checkAvailability();
            // Each scan result is wrapped in a ScannedDevice as it arrives.
            observable =
                    bleManager.scanBleDevices(scanSettings, scanFilter).map((ScanResult scanResult) -> {
                        return new ScannedDevice(scanResult);
                    });
        } catch (BleException e) {
            observable = Observable.error(e);
        }

        return observable;
    }

    @Override
    public void initialize(Context context) {
        // Creates the client every other method depends on, then sets library-wide logging to INFO
        // and forwards it through log.
        bleManager = RxBleClient.create(context);
        RxBleClient.updateLogOptions(new LogOptions.Builder().setLogLevel(LogConstants.INFO)
                .setLogger((priority, tag, message) -> {
                    log(priority, tag, message);
                }).build());
        // This adapter is passed to each BleDeviceImpl that getDevice builds.
        bluetoothAdapter = context.getSystemService(BluetoothManager.class).getAdapter();
    }

    /**
     * The availability check runs before the cache lookup, so a BleException is thrown even for an
     * address that is already cached.
     */
    public BleDevice getDevice(String address) {
        BleDevice device;
        checkAvailability();
        if (devicesByAddress.containsKey(address)) {
            device = (BleDevice) devicesByAddress.get(address);
            // A key that maps to null is removed before throwing, so the next call for that
            // address builds a new wrapper.
            if (device == null) {
                devicesByAddress.remove(address);
                throw new UnsupportedOperationException();
            }
        } else {
            RxBleDevice bleDevice = bleManager.getBleDevice(address);
            device = new BleDeviceImpl(bleDevice, bluetoothAdapter);
            devicesByAddress.put(address, device);
        }

        return device;
    }
}
