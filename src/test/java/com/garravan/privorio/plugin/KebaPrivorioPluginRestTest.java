/*
 * Tests the REST channel's session handling: login and logout, password change and reset, reading
 * and writing the wallbox info, and token refresh. Each test starts the wallbox server itself, and
 * one of them starts it with a short token lifetime. Calls go through options, which adds the
 * admin username when none is given. Credentials are checked with hasRestApiCredentials, and the
 * stored access token is read straight from TokenStore under the serial, so a test can see when
 * the plugin replaces it.
 */
package com.garravan.privorio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.store.TokenStore;

import com.garravan.privorio.plugin.model.privorio.PrivorioTokens;
import com.garravan.privorio.start.BridgeHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The plugin's login, password and wallbox info jobs on the rest channel, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class KebaPrivorioPluginRestTest {

    /**
     * The serial of the server's first wallbox; it keys both the credentials check and the stored
     * tokens.
     */
    private static final String SERIAL = "22000001";

    @Rule
    public final BridgeHost host = new BridgeHost();
    @Rule
    public final WallboxRestStandIn wallbox = new WallboxRestStandIn();

    @Before
    public void start() {
        host.start();
    }

    /** The options of a call to the stand-in's first wallbox, with more keys and values. */
    private JSONObject options(Object... more) throws Exception {
        JSONObject options = wallbox.options(more);
        // The username is added only when the caller gave none, so most calls pass only the
        // password.
        if (!options.has("username")) {
            options.put("username", "admin");
        }
        return options;
    }

    private JSONObject reply(String method, JSONObject options) throws Exception {
        return host.call("KebaPrivorioPlugin", method, options).get(0);
    }

    private JSONObject data(String method, Object... options) throws Exception {
        return BridgeHost.data(reply(method, options(options)));
    }

    private String error(String method, Object... options) throws Exception {
        return BridgeHost.error(reply(method, options(options)));
    }

    private boolean hasCredentials() throws Exception {
        return data("hasRestApiCredentials", "wallboxId", SERIAL).getBoolean("hasCredentials");
    }

    private String storedAccessToken() {
        // Reads the PrivorioTokens that the plugin saved for SERIAL, through a TokenStore on the
        // host activity.
        return new TokenStore(host.activity()).get(PrivorioTokens.class, SERIAL).getAccessToken();
    }

    @Test
    public void loginStoresTheTokensAndLogoutEndsThem() throws Exception {
        wallbox.start();
        assertFalse(hasCredentials());
        assertEquals("Invalid username or password.", error("login", "password", "wrong"));
        data("login", "password", "admin-password");
        assertTrue(hasCredentials());
        data("logout");
        assertFalse(hasCredentials());
        data("login", "password", "admin-password");
        // logoutAll, called after a new login, leaves no credentials, just as logout does.
        data("logoutAll");
        assertFalse(hasCredentials());
    }

    @Test
    public void writePrivorioInfoChangesTheWallbox() throws Exception {
        wallbox.start();
        // Before any login the read is rejected with REST.TOKEN_INVALID, so the job needs stored
        // tokens.
        assertEquals("REST.TOKEN_INVALID", error("readPrivorioInfo"));
        data("login", "password", "admin-password");
        assertEquals("Wallbox 1", data("readPrivorioInfo").getString("alias"));
        assertEquals("Garage", data("writePrivorioInfo", "alias", "Garage", "number", 1).getString("alias"));
        assertEquals("Garage", data("readPrivorioInfo").getString("alias"));
    }

    @Test
    public void changeAndResetPassword() throws Exception {
        wallbox.start();
        data("login", "password", "admin-password");
        data("changePassword", "currentPassword", "admin-password", "newPassword", "changed");
        data("login", "password", "changed");
        // The wrong recovery key is rejected and the password stays as changed; the right key then
        // sets one that the last login accepts.
        assertEquals("Unknown user or wrong recovery key.", error("resetPassword", "resetCode", "WRONG", "newPassword", "reset"));
        data("resetPassword", "resetCode", "RECOVERY-1234", "newPassword", "reset");
        data("login", "password", "reset");
    }

    @Test
    public void freshLoginStoresANewAccessToken() throws Exception {
        wallbox.start();
        data("login", "password", "admin-password");
        String first = storedAccessToken();
        data("freshLogin", "password", "admin-password");
        // freshLogin replaces a token that is still valid. The read that follows sends the address
        // with a trailing slash and must still reach the wallbox.
        assertNotEquals(first, storedAccessToken());
        data("readPrivorioInfo", "address", wallbox.address() + "/");
    }

    @Test
    public void anExpiredAccessTokenIsRefreshedAndStored() throws Exception {
        // The token lives one second; the 1.5-second sleep lets it expire, so the read succeeds
        // only if the plugin refreshes the token, and the refreshed token replaces the stored one.
        wallbox.start("--token-ttl", "1");
        data("login", "password", "admin-password");
        String expired = storedAccessToken();
        Thread.sleep(1500);
        assertEquals(SERIAL, data("readPrivorioInfo").getString("serialNumber"));
        assertNotEquals(expired, storedAccessToken());
    }
}
