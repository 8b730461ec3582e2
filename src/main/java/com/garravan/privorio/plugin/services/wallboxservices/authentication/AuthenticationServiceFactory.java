/*
 * Chooses the AuthenticationService for the channel in the options. BLE looks up the device by
 * address in the BleGatewayImpl singleton, and REST builds a Retrofit client through the inherited
 * buildClient, sharing the token store with the service.
 */
package com.garravan.privorio.plugin.services.wallboxservices.authentication;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.infrastructure.ble.BleGatewayImpl;
import com.garravan.privorio.plugin.model.options.DefaultOptions;

import factory.BaseServiceFactory;

import retrofit2.Retrofit;

import errors.UnsupportedChannelException;

import devices.BleDevice;

public class AuthenticationServiceFactory extends BaseServiceFactory {

    public AuthenticationService create(final DefaultOptions defaultOptions, final KeyValueStore tokenStore) {
        switch (defaultOptions.getChannel()) {
            case BLE:
                final BleDevice device = BleGatewayImpl.getInstance().getDevice(defaultOptions.getAddress());
                return new BleAuthenticationService(device);

            case REST:
                final Retrofit retrofit = buildClient(defaultOptions, tokenStore, false);
                return new RestAuthenticationService(retrofit, tokenStore);

            default:
                break;
        }

        // Reached for any channel the switch does not return for; a null channel instead throws
        // NullPointerException at the switch itself.
        throw new UnsupportedChannelException(defaultOptions.getChannel());
    }
}
