/*
 * Stand-in for the Microsoft Authentication Library (MSAL) for Android: only the members that the
 * MicrosoftAuthentication plugin calls. The served MSAL cannot sign in here (it needs a browser, the
 * Android keystore and the Microsoft identity service). This one reads the config file that the
 * plugin writes (client_id, redirect_uri, authorities, account_mode), keeps the signed-in account
 * of each client id in the app's SharedPreferences, as MSAL keeps its cache, and issues unsigned JWT
 * access tokens naming the authority, client id, account and scopes asked for. There is no sign-in
 * page: signIn signs in the device's user of that client id, registering it (claim newUser true) at
 * its first sign-in. Callbacks come on the main thread, as MSAL's do.
 */
package com.microsoft.identity.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.microsoft.identity.client.exception.MsalException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PublicClientApplication {

    public static ISingleAccountPublicClientApplication createSingleAccountPublicClientApplication(Context context, File configFile)
            throws InterruptedException, MsalException {
        JSONObject config;
        try {
            config = new JSONObject(new String(Files.readAllBytes(configFile.toPath()), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new MsalException("invalid_configuration", "unreadable config file: " + e.getMessage());
        }
        String clientId = config.optString("client_id");
        if (clientId.isEmpty()) {
            throw new MsalException("invalid_configuration", "client_id is missing");
        }
        if (!"SINGLE".equals(config.optString("account_mode"))) {
            throw new MsalException("invalid_configuration", "account_mode must be SINGLE for a single account application");
        }
        Uri redirectUri = Uri.parse(config.optString("redirect_uri"));
        // Only the scheme and the package name are checked; MSAL also checks the path against the
        // hash of the app's signing certificate.
        if (!"msauth".equals(redirectUri.getScheme()) || !context.getPackageName().equals(redirectUri.getAuthority())) {
            throw new MsalException("invalid_configuration", "redirect_uri must be msauth://" + context.getPackageName() + "/<signature hash>");
        }
        JSONArray authorities = config.optJSONArray("authorities");
        String authority = null;
        for (int i = 0; authorities != null && i < authorities.length(); i++) {
            JSONObject entry = authorities.optJSONObject(i);
            if (entry != null && (authority == null || entry.optBoolean("default"))) {
                authority = entry.optString("authority_url");
            }
        }
        if (authority == null || !"https".equals(Uri.parse(authority).getScheme())) {
            throw new MsalException("invalid_configuration", "an https authority_url is needed");
        }
        SharedPreferences store = context.getSharedPreferences("com.microsoft.identity.client.stand-in", Context.MODE_PRIVATE);
        return new SingleAccountApplication(store, clientId, authority);
    }

    private static class Account implements IAccount {

        final String id;
        final Map<String, Object> claims = new HashMap<>();

        /**
         * MSAL's account gives the claims of its ID token, such as iss, sub and tid; this one
         * carries only oid, aud and, at a first sign-in, newUser.
         */
        Account(String id, String clientId, boolean newUser) {
            this.id = id;
            claims.put("oid", id);
            claims.put("aud", clientId);
            if (newUser) {
                claims.put("newUser", Boolean.TRUE);
            }
        }

        @Override
        public Map<String, ?> getClaims() {
            return claims;
        }
    }

    private static class SingleAccountApplication implements ISingleAccountPublicClientApplication {

        private final Handler main = new Handler(Looper.getMainLooper());
        private final SharedPreferences store;
        private final String clientId;
        private final String authority;

        SingleAccountApplication(SharedPreferences store, String clientId, String authority) {
            this.store = store;
            this.clientId = clientId;
            this.authority = authority;
        }

        private String signedIn() {
            return store.getString(clientId + ".account", null);
        }

        @Override
        public ICurrentAccountResult getCurrentAccount() {
            String id = signedIn();
            IAccount account = id == null ? null : new Account(id, clientId, false);
            return () -> account;
        }

        @Override
        public void signIn(SignInParameters parameters) {
            if (signedIn() != null) {
                main.post(() -> parameters.callback.onError(new MsalException("invalid_parameter", "an account is already signed in")));
                return;
            }
            if (parameters.activity == null) {
                main.post(() -> parameters.callback.onError(new MsalException("invalid_parameter", "activity is null")));
                return;
            }
            String id = store.getString(clientId + ".user", null);
            boolean newUser = id == null;
            if (newUser) {
                id = UUID.randomUUID().toString();
            }
            store.edit().putString(clientId + ".user", id).putString(clientId + ".account", id).commit();
            IAuthenticationResult result = result(new Account(id, clientId, newUser), authority, parameters.scopes);
            main.post(() -> parameters.callback.onSuccess(result));
        }

        @Override
        public void acquireTokenSilentAsync(AcquireTokenSilentParameters parameters) {
            Account account = parameters.account instanceof Account ? (Account) parameters.account : null;
            if (account == null || !account.id.equals(signedIn())) {
                main.post(() -> parameters.callback.onError(new MsalException("no_account_found", "the account is not signed in")));
            } else if (!authority.equals(parameters.authority)) {
                main.post(() -> parameters.callback.onError(new MsalException("authority_validation_failed", "the authority is not in the configuration")));
            } else {
                // A new token with a fresh hour is made on every call; MSAL returns its cached
                // access token while it is still valid and renews it only after that.
                IAuthenticationResult result = result(account, parameters.authority, parameters.scopes);
                main.post(() -> parameters.callback.onSuccess(result));
            }
        }

        @Override
        public void signOut(SignOutCallback callback) {
            store.edit().remove(clientId + ".account").commit();
            main.post(callback::onSignOut);
        }

        private IAuthenticationResult result(Account account, String issuer, List<String> scopes) {
            Map<String, Object> claims = new HashMap<>();
            claims.put("iss", issuer);
            claims.put("aud", clientId);
            claims.put("oid", account.id);
            claims.put("scp", TextUtils.join(" ", scopes));
            claims.put("exp", System.currentTimeMillis() / 1000 + 3600);
            String token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(new JSONObject(claims).toString()) + ".";
            return new IAuthenticationResult() {
                @Override
                public String getAccessToken() {
                    return token;
                }

                @Override
                public IAccount getAccount() {
                    return account;
                }
            };
        }

        private static String encode(String json) {
            return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }
}
