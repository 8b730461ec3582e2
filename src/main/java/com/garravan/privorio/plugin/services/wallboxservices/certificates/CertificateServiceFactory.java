/*
 * Builds a CertificateService from the given options and store. The channel is fixed before the
 * switch, so the REST case is the one taken. That case gets a Retrofit client from the inherited
 * buildClient, using the caller's options and store, and wraps it in a new RestCertificateService.
 */
package com.garravan.privorio.plugin.services.wallboxservices.certificates;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.options.DefaultOptions;
import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;

import errors.UnsupportedChannelException;

import factory.BaseServiceFactory;

import retrofit2.Retrofit;

public class CertificateServiceFactory extends BaseServiceFactory {
    public CertificateService create (DefaultOptions options, KeyValueStore store){
        Retrofit container;
        // Always uses the REST channel, whatever channel the options name.
        CommunicationChannel channel = CommunicationChannel.REST;
        switch (channel) {
            case REST:
                container = buildClient(options, store, true);
                return new RestCertificateService(container);
            default:
                throw new UnsupportedChannelException(options.getChannel());
        }
    }
}
