/* Stand-in for MSAL's AuthenticationCallback (see PublicClientApplication). */
package com.microsoft.identity.client;

public interface AuthenticationCallback extends SilentAuthenticationCallback {

    void onCancel();
}
