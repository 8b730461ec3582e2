/*
 * Each call to create builds a new RFID service for one wallbox, with a client of its own. That
 * client sends the wallbox's stored access token and retries a request once with a refreshed token
 * after a 422 answer.
 */
package com.garravan.privorio.plugin.services.wallboxservices.rfid;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.options.DefaultOptions;

import errors.UnsupportedChannelException;

import factory.BaseServiceFactory;

public class RfidServiceFactory extends BaseServiceFactory {
    /**
     * Only the REST channel is supported (the plugin answers UDP's RFID changes itself). Any other
     * channel throws UnsupportedChannelException carrying that channel.
     */
    public RfidService create(DefaultOptions options, KeyValueStore store) {
        switch (options.getChannel()) {
            case REST:
                return new RestRfidService(buildClient(options, store, true));
            default:
                throw new UnsupportedChannelException(options.getChannel());
        }
    }
}
