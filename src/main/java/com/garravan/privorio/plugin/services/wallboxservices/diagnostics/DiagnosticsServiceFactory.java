/*
 * Builds a DiagnosticsService from the channel named in the options. REST gets a Retrofit client
 * from the inherited buildClient, wrapped in a new RestDiagnosticsService. Any other channel
 * throws UnsupportedChannelException carrying that channel.
 */
package com.garravan.privorio.plugin.services.wallboxservices.diagnostics;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.options.DefaultOptions;

import errors.UnsupportedChannelException;

import factory.BaseServiceFactory;

import retrofit2.Retrofit;

public class DiagnosticsServiceFactory extends BaseServiceFactory{
    public DiagnosticsService create (DefaultOptions options, KeyValueStore store){
        Retrofit container;
        switch (options.getChannel()) {
            case REST:
                container = buildClient(options, store, true);
                return new RestDiagnosticsService(container);
            default:
                throw new UnsupportedChannelException(options.getChannel());
        }
    }
}
