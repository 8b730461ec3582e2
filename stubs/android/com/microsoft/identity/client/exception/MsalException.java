/* Stand-in for MSAL's exception (see client/PublicClientApplication): an error code and a message. */
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {

    private final String errorCode;

    public MsalException(String errorCode, String message) {
        // The message here starts with the error code and ": ", unlike MSAL's MsalException, whose
        // message is only the text it was given.
        super(errorCode + ": " + message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
