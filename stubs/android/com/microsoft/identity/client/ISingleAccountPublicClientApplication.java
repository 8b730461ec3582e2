/* Stand-in for MSAL's single-account application (see PublicClientApplication). */
package com.microsoft.identity.client;

import com.microsoft.identity.client.exception.MsalException;

/**
 * MSAL's interface also has getCurrentAccountAsync, acquireToken and more.
 */
public interface ISingleAccountPublicClientApplication {

    ICurrentAccountResult getCurrentAccount() throws InterruptedException, MsalException;

    void signIn(SignInParameters parameters);

    void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters);

    void signOut(SignOutCallback callback);

    interface SignOutCallback {

        void onSignOut();

        void onError(MsalException exception);
    }
}
