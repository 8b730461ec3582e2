package channel;

import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;

import errors.UnsupportedChannelException;

import io.reactivex.functions.Consumer;

/**
 * Browses for wallboxes over one channel: sendRequest hands each change of the found wallboxes
 * (a BrowsingCallbackResponse) to onResult until disconnect, and a failure to onError.
 */
public interface PrivorioChannel {

    void sendRequest(Consumer<Object> onResult, Consumer<Throwable> onError);

    void disconnect();

    /** A channel whose browsing is not in the app: each request fails with UnsupportedChannelException. */
    static PrivorioChannel unsupported(CommunicationChannel channel) {
        return new PrivorioChannel() {
            @Override
            public void sendRequest(Consumer<Object> onResult, Consumer<Throwable> onError) {
                try {
                    onError.accept(new UnsupportedChannelException(channel));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void disconnect() {
            }
        };
    }
}
