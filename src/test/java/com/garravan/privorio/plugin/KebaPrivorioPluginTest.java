/*
 * Tests the plugin's answers on the test channel and its store of known wallboxes. Calls go
 * through BridgeHost and only the first reply is read. options supplies the channel, serial and
 * address every call shares; data unwraps a resolved reply, and reply keeps a rejected one so its
 * error can be read. Most tests check fixed values that the test channel returns. The rest cover
 * option parsing errors and known wallboxes that survive a restart of the activity.
 */
package com.garravan.privorio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garravan.privorio.start.BridgeHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The plugin's jobs on the test channel and on the device store, through the bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class KebaPrivorioPluginTest {

    @Rule
    public final BridgeHost host = new BridgeHost();

    @Before
    public void start() {
        host.start();
    }

    /** The options of a call to the test wallbox 22001, with more keys and values. */
    private static JSONObject options(Object... more) throws Exception {
        // The per-test pairs are applied after the defaults, so a channel or serialNumber given in
        // more replaces the default, as the known-wallbox test relies on.
        return BridgeHost.options(new JSONObject().put("channel", "test").put("serialNumber", "22001").put("address", "192.0.2.10"), more);
    }

    private JSONObject reply(String method, JSONObject options) throws Exception {
        return host.call("KebaPrivorioPlugin", method, options).get(0);
    }

    /** The data a call resolves with (null for none); fails when the call is rejected. */
    private JSONObject data(String method, JSONObject options) throws Exception {
        return BridgeHost.data(reply(method, options));
    }

    @Test
    public void readPrivorioInfoGivesTheWallbox() throws Exception {
        JSONObject info = data("readPrivorioInfo", options());
        assertEquals("KC-P30-ES2400H2-L0R-VK", info.getString("model"));
        assertEquals("22001", info.getString("serialNumber"));
    }

    @Test
    public void writePrivorioInfoGivesBackTheAlias() throws Exception {
        assertEquals("Garage", data("writePrivorioInfo", options("alias", "Garage", "state", "IDLE")).getString("alias"));
    }

    @Test
    public void readPrivorioListAppliesTheFailsafeCurrents() throws Exception {
        // The first listed wallbox has number 1 and a failsafeCurrent of 32000, read as a number.
        JSONObject wallbox = data("readPrivorioList", options()).getJSONArray("wallboxes").getJSONObject(0);
        assertEquals(1, wallbox.getInt("number"));
        assertEquals(32000, wallbox.getInt("failsafeCurrent"));
    }

    @Test
    public void readConfigurationGivesTheFailsafeCurrents() throws Exception {
        // Index 1 is used because the second LMGMT entry holds the failsafe current for the second
        // serial, returned as the string "11000".
        JSONObject config = data("readConfiguration", options("configurationType", "LMGMT")).getJSONArray("configs").getJSONObject(1);
        assertEquals("failsafe_current_serial_2", config.getString("key"));
        assertEquals("11000", config.getString("value"));
    }

    @Test
    public void writeConfigurationResolves() throws Exception {
        data("writeConfiguration", options("configurationType", "LMGMT", "configs", new JSONArray("[{\"key\": \"max_available_current\", \"value\": \"16000\"}]")));
    }

    @Test
    public void startPrivorioChargingResolves() throws Exception {
        data("startPrivorioCharging", options("wallboxId", "22001"));
    }

    @Test
    public void readPVStatusGivesTheBoost() throws Exception {
        JSONObject status = data("readPVStatus", options());
        assertEquals("PV_BOOST", status.getString("status"));
        assertEquals(60, status.getInt("timeLeft"));
    }

    @Test
    public void readSessionsGivesTheRunningSession() throws Exception {
        // The time is taken before the call, so the running session's start date must fall no
        // earlier than the request.
        long before = System.currentTimeMillis();
        JSONObject session = data("readSessions", options("limit", 5)).getJSONArray("sessions").getJSONObject(0);
        assertEquals("PWM_CHARGING", session.getString("status"));
        assertTrue(session.getLong("startDate") >= before);
    }

    @Test
    public void testExternalMeterConnectionResolves() throws Exception {
        data("testExternalMeterConnection", options("meterTestBody", new JSONObject("{\"address\": \"192.0.2.20\", \"port\": 502, \"provider\": \"modbus\", \"unit\": \"W\"}")));
    }

    @Test
    public void knownWallboxesOutliveTheActivity() throws Exception {
        // The first cached wallbox keeps the default serial 22001 on udp; the second overrides
        // both the channel and the serial.
        data("cacheKnownPrivorio", options("channel", "udp", "productCode", "P30"));
        data("cacheKnownPrivorio", options("channel", "rest", "serialNumber", "22002"));
        // The restart checks that the cache is stored outside the activity, because
        // readKnownWallboxes still finds both entries afterwards.
        host.restart(null);
        JSONArray known = data("readKnownWallboxes", new JSONObject()).getJSONArray("wallboxes");
        assertEquals(2, known.length());
        // Entries come back in the order they were cached; the udp wallbox lists udp as its first
        // available channel.
        assertEquals("udp", known.getJSONObject(0).getJSONArray("availableChannels").getJSONObject(0).getString("channel"));
        // Removal goes by wallboxId and needs no channel options; after another restart only 22002
        // is left.
        data("removeKnownPrivorio", new JSONObject().put("wallboxId", "22001"));
        host.restart(null);
        known = data("readKnownWallboxes", new JSONObject()).getJSONArray("wallboxes");
        assertEquals(1, known.length());
        assertEquals("22002", known.getJSONObject(0).getString("serialNumber"));
    }

    @Test
    public void optionsTheParserCantReadAreRejectedWithItsMessage() throws Exception {
        JSONObject reply = reply("writePrivorioInfo", options("port", "eighty"));
        assertFalse(reply.getBoolean("success"));
        // An unparsable port is rejected with the option's path and then Java's
        // NumberFormatException text, for a read as well as a write.
        assertEquals("options.port: For input string: \"eighty\"", reply.getJSONObject("error").getString("message"));
        assertEquals("options.port: For input string: \"eighty\"", BridgeHost.error(reply("readPowerConfiguration", options("port", "eighty"))));
        // A missing required key is rejected with the org.json message for that key.
        assertEquals("No value for active", BridgeHost.error(reply("writeCommissioningModeState", options())));
    }

    @Test
    public void aFailedRequestIsRejectedWithItsCode() throws Exception {
        // The P40 info read is not implemented on this channel; the rejection message is the code
        // itself.
        assertEquals("APP.UNIMPLEMENTED", reply("readPrivorioInfoP40", options()).getJSONObject("error").getString("message"));
    }
}
