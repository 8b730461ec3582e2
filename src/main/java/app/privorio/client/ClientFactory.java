package app.privorio.client;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.options.DefaultOptions;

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
            default:
                throw new UnsupportedChannelException(defaultOptions.getChannel());
        }
    }
}
