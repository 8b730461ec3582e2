/*
 * Thrown by the service factories' create methods. The message names the enum constant, for
 * example "Unsupported channel: UDP".
 */
package errors;

import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;

/**
 * The request's service has no implementation for this channel.
 */
public class UnsupportedChannelException extends RuntimeException {

    public UnsupportedChannelException(CommunicationChannel channel) {
        super("Unsupported channel: " + channel);
    }
}
