/*
 * Picks the system service implementation by the transport named in the call's options. REST gets
 * a client with token handling, UDP a client for the given address and port, and BLE a service
 * bound to one device from the gateway. Only the REST branch uses the store.
 */
package com.garravan.privorio.plugin.services.wallboxservices.system;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.infrastructure.ble.BleGatewayImpl;
import com.garravan.privorio.plugin.model.options.DefaultOptions;

import errors.UnsupportedChannelException;

import factory.BaseServiceFactory;

public class SystemServiceFactory extends BaseServiceFactory {

    /**
     * Each call builds a new service for the channel in options. Channels not listed here throw
     * UnsupportedChannelException.
     */
    public SystemService create(DefaultOptions options, KeyValueStore store) {
        switch (options.getChannel()) {
            case REST:
                return new SystemRestClient(buildClient(options, store, true));
            case UDP:
                // The UDP client takes the wallbox's address and port straight from the options,
                // and no token is involved.
                return new PrivorioSystemClient(options.getAddress(), options.getPort());
            case BLE:
                // The address selects the device in the gateway singleton.
                return new BleSystemService(BleGatewayImpl.getInstance().getDevice(options.getAddress()));
            default:
                throw new UnsupportedChannelException(options.getChannel());
        }
    }
}
