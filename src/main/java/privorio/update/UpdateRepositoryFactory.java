/*
 * Builds one UpdateApi client through the base factory's buildClient and wraps it by the request's
 * channel: REST gets ApiUpdateRepository, every other channel gets StubUpdateRepository over the
 * same client.
 */
package privorio.update;

import app.store.KeyValueStore;

import com.garravan.privorio.plugin.model.options.DefaultOptions;
import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;

import contract.UpdateRepository;

import factory.BaseServiceFactory;

/**
 * Builds the update repository for one request, over the update API of the options' host: on the
 * REST channel the one that calls every update path, on any other channel the stub.
 */
public class UpdateRepositoryFactory extends BaseServiceFactory {

    public UpdateRepository create(DefaultOptions options, KeyValueStore store) {
        // The client is built before the channel is checked, so the stub also gets one.
        UpdateApi api = buildClient(options, store, true).create(UpdateApi.class);
        if (options.getChannel() == CommunicationChannel.REST) {
            return new ApiUpdateRepository(api);
        }
        return new StubUpdateRepository(api);
    }
}
