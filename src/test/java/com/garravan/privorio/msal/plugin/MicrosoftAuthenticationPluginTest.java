/*
 * Starts the activity as a debuggable app and calls the MicrosoftAuthentication plugin through the
 * BridgeHost rule, using one authority, client id and scope. One test walks through sign-in, a
 * silent token, sign-out and then a failing silent token. The other leaves out the client id and
 * checks both the rejection message and the exception logged with it.
 */
package com.garravan.privorio.msal.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.util.Base64;

import com.garravan.privorio.start.BridgeHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class MicrosoftAuthenticationPluginTest {

    private static final String AUTHORITY = "https://privorio.b2clogin.com/tfp/privorio.onmicrosoft.com/B2C_1_signin";
    private static final String SCOPE = "https://privorio.onmicrosoft.com/api/wallbox.read";

    @Rule
    public final BridgeHost host = new BridgeHost();

    @Before
    public void start() {
        // A debug build, where Capacitor logs the rejections' exceptions
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        host.start();
    }

    private JSONObject call(String methodName, JSONObject options) throws Exception {
        return host.call("MicrosoftAuthentication", methodName, options).get(0);
    }

    /**
     * A new object is built on each call, so a test can remove keys without touching another
     * call's options.
     */
    private static JSONObject options() throws Exception {
        return new JSONObject().put("authorityUrl", AUTHORITY).put("clientId", "5e2a-privorio").put("scope", SCOPE);
    }

    @Test
    public void signInGivesSilentTokensUntilSignOut() throws Exception {
        JSONObject signIn = call("signInVisually", options()).getJSONObject("data");
        assertFalse(signIn.getBoolean("wasCancelled"));
        assertTrue(signIn.getBoolean("wasRegister"));

        String token = call("accessToken", options()).getJSONObject("data").getString("accessToken");
        // The token's middle, dot-separated part is the claims JSON in URL-safe Base64; its aud,
        // iss and scp must echo the client id, authority and scope passed in.
        JSONObject claims = new JSONObject(new String(Base64.decode(token.split("\\.")[1], Base64.URL_SAFE)));
        assertEquals("5e2a-privorio", claims.getString("aud"));
        assertEquals(AUTHORITY, claims.getString("iss"));
        assertEquals(SCOPE, claims.getString("scp"));
        // The sign-in and token calls leave no cache file whose name starts with msal.
        assertEquals(0, host.activity().getCacheDir().list((dir, name) -> name.startsWith("msal")).length);

        assertTrue(call("signOut", options()).getBoolean("success"));
        // After sign-out no account is left for silent acquisition, so the call is rejected.
        assertEquals("Exception when acquiring token silently", call("accessToken", options()).getJSONObject("error").getString("message"));
    }

    @Test
    public void callWithoutClientIdIsRejectedNamingIt() throws Exception {
        ShadowLog.clear();
        JSONObject options = options();
        options.remove("clientId");
        // The reply says only that the application could not be created; the missing key is named
        // in the exception logged with it.
        assertEquals("Exception when creating MSAL application", call("signInVisually", options).getJSONObject("error").getString("message"));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.throwable instanceof MissingParameterException
                && l.throwable.getMessage().equals("Missing parameter clientId")));
    }
}
