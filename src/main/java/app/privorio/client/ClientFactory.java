/*
 * Builds a PrivorioApi implementation chosen by the channel in the given options; every call
 * creates a new client. REST clients wrap a service created by buildClient and are picked by major
 * API version. UDP and BLE clients are addressed by the options' address, and the test channel
 * gets a client with fixed answers.
 */
package app.privorio.client;

import app.error.UnsupportedApiVersionException;
import app.rest.RestPrivorioClient;
import app.rest.RestPrivorioClientV2;
import app.rest.RestPrivorioService;
import app.store.KeyValueStore;

import com.garravan.privorio.plugin.infrastructure.ble.BleGatewayImpl;

import com.garravan.privorio.plugin.model.options.DefaultOptions;

import devices.BleDevice;

import errors.UnsupportedChannelException;

import factory.BaseServiceFactory;

public class ClientFactory extends BaseServiceFactory {

    public PrivorioApi create(DefaultOptions defaultOptions, KeyValueStore preferences) {
        switch (defaultOptions.getChannel()) {
            case REST:
                RestPrivorioService restService = buildClient(defaultOptions, preferences, true).create(RestPrivorioService.class);
                // Only major versions 1 and 2 are accepted; any other, such as 3, throws
                // UnsupportedApiVersionException after the REST service has already been built.
                switch (defaultOptions.getApiVersion().getMajor()) {
                    case 1:
                        return new RestPrivorioClient(restService);
                    case 2:
                        return new RestPrivorioClientV2(restService);
                    default:
                        throw new UnsupportedApiVersionException(defaultOptions.getApiVersion());
                }
            case UDP:
                return new PrivorioClient(defaultOptions.getAddress(), defaultOptions.getPort());
            case TEST:
                return new TestPrivorioClient();
            case BLE:
                // The device is taken from the gateway singleton, looked up by the options'
                // address string.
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
