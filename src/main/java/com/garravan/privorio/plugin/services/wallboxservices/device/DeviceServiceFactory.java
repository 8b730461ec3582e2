/*
 * Picks the DeviceService implementation that matches the options' channel.
 */
package com.garravan.privorio.plugin.services.wallboxservices.device;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.options.DefaultOptions;

import errors.UnsupportedChannelException;

import factory.BaseServiceFactory;

public class DeviceServiceFactory extends BaseServiceFactory {
    /**
     * Only the REST channel is supported, and without the access token: the wallbox tells these
     * before a login. Any other channel throws UnsupportedChannelException carrying that channel.
     */
    public DeviceService create(DefaultOptions options, KeyValueStore store) {
        switch (options.getChannel()) {
            case REST:
                // BaseServiceFactory builds the Retrofit client from the options and the store,
                // and RestDeviceService creates its endpoints from that client.
                return new RestDeviceService(buildClient(options, store, false));
            default:
                // A BLE or UDP channel ends here.
                throw new UnsupportedChannelException(options.getChannel());
        }
    }
}
