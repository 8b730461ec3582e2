package app.privorio.client;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.infrastructure.ble.BleGatewayImpl;

import com.garravan.privorio.plugin.model.options.DefaultOptions;

import devices.BleDevice;

import errors.UnsupportedChannelException;

public class ClientFactory {

    /**
     * Builds the client for the configured channel. Unknown channels throw
     * UnsupportedChannelException.
     */
    public PrivorioApi create(DefaultOptions defaultOptions, KeyValueStore preferences) {
        switch (defaultOptions.getChannel()) {
            case UDP:
                return new PrivorioClient(defaultOptions.getAddress(), defaultOptions.getPort());
            case TEST:
                return new TestPrivorioClient();
            case BLE:
                // For BLE, the address selects the device in the gateway singleton.
                BleDevice connection =
                        BleGatewayImpl
                                .getInstance()
                                .getDevice(defaultOptions.getAddress());
                return new BlePrivorioClient(connection);
            default:
                throw new UnsupportedChannelException(defaultOptions.getChannel());
        }
    }
}
