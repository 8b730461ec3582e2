/*
 * Capacitor plugin, exposed to JavaScript as "MicrosoftAuthentication", that wraps MSAL's
 * single-account client for an Azure AD B2C authority. It holds no fields: each method builds its
 * own client from the call's authorityUrl and clientId through a temporary JSON config file. The
 * method then runs silent token acquisition, interactive sign-in or sign-out, and resolves or
 * rejects the JavaScript call from inside the MSAL callback.
 */
package com.garravan.privorio.msal.plugin;

import com.getcapacitor.PluginMethod;
import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.microsoft.identity.client.AcquireTokenSilentParameters;
import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IClaimable;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SignInParameters;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

import com.getcapacitor.annotation.CapacitorPlugin;


@CapacitorPlugin(
        name = "MicrosoftAuthentication"
)
public class MicrosoftAuthenticationPlugin extends Plugin {

    /**
     * Only the access token string is returned, under the key "accessToken".
     */
    private JSObject accessTokenResponse(IAuthenticationResult authResult) {
        JSObject jsObject = new JSObject();
        jsObject.put("accessToken", authResult.getAccessToken());
        return jsObject;
    }

    private JSObject signInVisuallyResponse(boolean wasCancelled, boolean wasRegister) {
        JSObject jsObject = new JSObject();
        jsObject.put("wasCancelled", wasCancelled);
        jsObject.put("wasRegister", wasRegister);
        return jsObject;
    }

    /**
     * The result is true only when the "newUser" claim is a Boolean true. A missing claims map, a
     * missing claim or a string value such as "true" all give false.
     */
    private boolean wasRegister(IAuthenticationResult authResult) {
        IClaimable account = authResult.getAccount();
        if (account.getClaims() != null) {
            return Boolean.TRUE.equals(account.getClaims().get("newUser"));
        }
        return false;
    }

    /**
     * Throws when authorityUrl or clientId is absent, and also on any file-write or MSAL creation
     * error. Each caller turns that exception into a rejected call.
     */
    private ISingleAccountPublicClientApplication getApplication(PluginCall call) throws Exception {
        String authorityUrl = call.getString("authorityUrl");
        String clientId = call.getString("clientId");
        if (authorityUrl == null) {
            throw new MissingParameterException("authorityUrl");
        }
        if (clientId == null) {
            throw new MissingParameterException("clientId");
        }

        // The MSAL factory used below reads its configuration from a file, so the JSON is written
        // to a temp file in the app's cache directory.
        File tempFile = File.createTempFile("msal", "json", getContext().getCacheDir());

        // The redirect URI is this app's package name plus a fixed encoded segment, used exactly
        // as written.
        final String redirectUri = "msauth://" + getActivity().getApplicationContext().getPackageName() + "/WqeDp%2FOUhb4pI9cup5BieEWazm4%3D";

        JSONObject authority = new JSONObject();
        // A single B2C authority, marked as the default, is built from the caller's URL.
        authority.put("type", "B2C");
        authority.put("authority_url", authorityUrl);
        authority.put("default", "true");

        JSONObject publicClientConfig = new JSONObject();
        publicClientConfig.put("client_id", clientId);
        publicClientConfig.put("redirect_uri", redirectUri);
        publicClientConfig.put("authorities", new JSONArray().put(authority));
        // SINGLE account mode matches the single-account factory called below.
        publicClientConfig.put("account_mode", "SINGLE");
        publicClientConfig.put("broker_redirect_uri_registered", false);
        // Write to file
        Writer writer = new BufferedWriter(new FileWriter(tempFile));
        writer.write(publicClientConfig.toString());
        // The writer is closed here so the JSON is flushed to disk before MSAL reads the file.
        writer.close();
        // The finally block deletes the config file whether creation succeeds or throws. A failed
        // delete is only logged.
        try {
            return PublicClientApplication.createSingleAccountPublicClientApplication(getContext(), tempFile);
        } finally {
            // Delete the temp file whether success or fail
            if (!tempFile.delete()) {
                Logger.warn("Warning! Unable to delete config file.");
            }
        }
    }

    /**
     * Checks run in order: the client is built, then scope and authorityUrl are read, then the
     * signed-in account is looked up. The first failure rejects the call and stops it. On success
     * the call resolves with {accessToken}.
     */
    @PluginMethod
    public void accessToken(final PluginCall call) {
        ISingleAccountPublicClientApplication application;
        try {
            application = getApplication(call);
        } catch (Exception ex) {
            Logger.error("Exception when creating MSAL application", ex);
            call.reject("Exception when creating MSAL application", ex);
            return;
        }

        String scope = call.getString("scope");
        if (scope == null) {
            Logger.error("Missing parameter scope");
            call.reject("Missing parameter scope");
            return;
        }

        String authorityUrl = call.getString("authorityUrl");
        if (authorityUrl == null) {
            Logger.error("Missing authorityUrl");
            call.reject("Missing authorityUrl");
            return;
        }

        // Any exception thrown while reading the current account rejects the call with "Missing
        // account".
        IAccount account = null;
        try {
            account = application.getCurrentAccount().getCurrentAccount();
        } catch (Exception ex) {
            Logger.error("Missing account");
            call.reject("Missing account");
            return;
        }

        SilentAuthenticationCallback callback = new SilentAuthenticationCallback() {
            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                call.resolve(accessTokenResponse(authenticationResult));
            }
            @Override
            public void onError(final MsalException exception) {
                Logger.error("Exception when acquiring token silently", exception);
                call.reject("Exception when acquiring token silently", exception);
            }
        };

        // The request asks for the single requested scope, for the account found above, against
        // the caller's authority.
        application.acquireTokenSilentAsync(
                new AcquireTokenSilentParameters.Builder()
                        .withCallback(callback)
                        .withScopes(Collections.singletonList(scope))
                        .forAccount(account)
                        .fromAuthority(authorityUrl)
                        .build()
        );
    }

    /**
     * Shows MSAL's interactive sign-in. If the user cancels, the call still resolves, with
     * wasCancelled true and wasRegister false, rather than rejecting, so JavaScript has to check
     * the flag. Success resolves with wasCancelled false and wasRegister read from the newUser
     * claim. An MSAL error rejects the call.
     */
    @PluginMethod
    public void signInVisually(final PluginCall call) {
        ISingleAccountPublicClientApplication application;
        try {
            application = getApplication(call);
        } catch (Exception ex) {
            Logger.error("Exception when creating MSAL application", ex);
            call.reject("Exception when creating MSAL application", ex);
            return;
        }

        String scope = call.getString("scope");
        if (scope == null) {
            Logger.error("Missing parameter scope");
            call.reject("Missing parameter scope");
            return;
        }

        AuthenticationCallback callback = new AuthenticationCallback() {
            @Override
            public void onCancel() {
                call.resolve(signInVisuallyResponse(true, false));
            }

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                call.resolve(signInVisuallyResponse(false, wasRegister(authenticationResult)));
            }

            @Override
            public void onError(final MsalException exception) {
                Logger.error("Exception when signing in visually", exception);
                call.reject("Exception when signing in visually", exception);
            }
        };

        // MSAL needs the current activity to show its sign-in UI.
        application.signIn(
                SignInParameters.builder()
                        .withActivity(getActivity())
                        .withCallback(callback)
                        .withScopes(Collections.singletonList(scope))
                        .build()
        );
    }


    /**
     * Builds the client just as the other methods do, so authorityUrl and clientId are required
     * here too. The call resolves with no data once MSAL reports the sign-out.
     */
    @PluginMethod
    public void signOut(final PluginCall call) {
        ISingleAccountPublicClientApplication application;
        try {
            application = getApplication(call);
        } catch (Exception ex) {
            Logger.error("Exception when creating MSAL application", ex);
            call.reject("Exception when creating MSAL application", ex);
            return;
        }

        application.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {
            @Override
            public void onSignOut() {
                call.resolve();
            }

            @Override
            public void onError(MsalException exception) {
                Logger.error("Exception when signing out", exception);
                call.reject("Exception when signing out", exception);
            }
        });
    }

}
