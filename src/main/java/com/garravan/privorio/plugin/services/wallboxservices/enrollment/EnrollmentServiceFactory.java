/*
 * Builds an enrollment service for one wallbox from the call's options and from the key-value
 * store that holds the wallbox's tokens. Each call to create builds a new service on a new HTTP
 * client.
 */
package com.garravan.privorio.plugin.services.wallboxservices.enrollment;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.options.DefaultOptions;

import errors.UnsupportedChannelException;

import factory.BaseServiceFactory;

public class EnrollmentServiceFactory extends BaseServiceFactory {
    /**
     * Only the REST channel is supported. Any other channel throws UnsupportedChannelException
     * carrying that channel.
     */
    public EnrollmentService create(DefaultOptions options, KeyValueStore store) {
        switch (options.getChannel()) {
            case REST:
                // Passing true makes the client attach the stored access token to every request.
                // After a 422 answer, the request is sent once more with a refreshed token.
                return new RestEnrollmentService(buildClient(options, store, true));
            default:
                throw new UnsupportedChannelException(options.getChannel());
        }
    }
}
