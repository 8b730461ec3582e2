/*
 * Common contract of BleChannel and UdpChannel. Both of them stop any earlier browse when
 * sendRequest is called again.
 */
package channel;

import io.reactivex.functions.Consumer;

/**
 * Browses for wallboxes over one channel: sendRequest hands each change of the found wallboxes
 * (a BrowsingCallbackResponse) to onResult until disconnect, and a failure to onError.
 */
public interface PrivorioChannel {

    void sendRequest(Consumer<Object> onResult, Consumer<Throwable> onError);

    void disconnect();

}
