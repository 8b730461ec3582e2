package com.garravan.privorio.plugin.services.wallboxservices.system;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.infrastructure.ble.BleGatewayImpl;
import com.garravan.privorio.plugin.model.options.DefaultOptions;

import errors.UnsupportedChannelException;

public class SystemServiceFactory {

    /**
     * Builds the system service for the channel in options. Channels not listed here throw
     * UnsupportedChannelException.
     */
    public SystemService create(DefaultOptions options, KeyValueStore store) {
        switch (options.getChannel()) {
            case BLE:
                // The address selects the device in the gateway singleton.
                return new BleSystemService(BleGatewayImpl.getInstance().getDevice(options.getAddress()));
            default:
                throw new UnsupportedChannelException(options.getChannel());
        }
    }
}
