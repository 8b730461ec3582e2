/*
 * Drives the plugin's rest-channel jobs through the BridgeHost rule against a WallboxRestStandIn
 * rule, logged in as admin before every test. Each call's options come from wallbox.options with
 * the test's key, value pairs, and apiVersion 1.2.0 is added unless the call names its own, so a
 * test can pick v2 or an unsupported major version per call. Results are read with BridgeHost.data
 * and rejection messages with BridgeHost.error. Tests write through one job and read back through
 * its partner, and check that actions such as reboot, factory reset and availability changes alter
 * what later calls see.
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

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * The plugin's configuration, charging, PV, network, OCPP, meter, installer and system jobs on the
 * rest channel (API v1 unless a call names another), against the stand-in, logged in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class KebaPrivorioPluginRestJobsTest {

    /**
     * This is the first wallbox's serial number; 22000002 is the second wallbox in the list.
     */
    private static final String SERIAL = "22000001";

    @Rule
    public final BridgeHost host = new BridgeHost();
    @Rule
    public final WallboxRestStandIn wallbox = new WallboxRestStandIn();

    @Before
    public void start() throws Exception {
        host.start();
        wallbox.start();
        data("login", "username", "admin", "password", "admin-password");
    }

    private JSONObject reply(String method, Object... more) throws Exception {
        JSONObject options = wallbox.options(more);
        // has is checked instead of putting the version every time, which would overwrite a
        // version the call named.
        if (!options.has("apiVersion")) {
            options.put("apiVersion", "1.2.0");
        }
        return host.call("KebaPrivorioPlugin", method, options).get(0);
    }

    private JSONObject data(String method, Object... options) throws Exception {
        return BridgeHost.data(reply(method, options));
    }

    private String error(String method, Object... options) throws Exception {
        return BridgeHost.error(reply(method, options));
    }

    /** {configs: [{key, value}…]} of key, value pairs. */
    private static JSONArray configs(String... pairs) throws Exception {
        JSONArray configs = new JSONArray();
        // pairs is read two at a time, key then value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            configs.put(new JSONObject().put("key", pairs[i]).put("value", pairs[i + 1]));
        }
        return configs;
    }

    private String config(String type, String key) throws Exception {
        // Asks for one key of one type and returns the value of the first entry.
        return data("readConfiguration", "configurationType", type, "configurationKey", key)
                .getJSONArray("configs").getJSONObject(0).getString("value");
    }

    @Test
    public void configurationPowerAndLoadManagement() throws Exception {
        data("writeConfiguration", "configurationType", "LMGMT", "configs", configs("max_available_current", "20000"));
        assertEquals("20000", config("LMGMT", "max_available_current"));
        // A type whose path spans two segments, and the power configuration, which has no type.
        data("writeConfiguration", "configurationType", "LANGUAGE_SPECIFIC_DISPLAY_TEXT", "configs", configs("en", "Hi"));
        assertEquals("Hi", config("LANGUAGE_SPECIFIC_DISPLAY_TEXT", "en"));
        data("writePowerConfiguration", "configs", configs("max_current", "10000", "phase_used", "1"));
        // Both keys come back in the order they were written.
        assertEquals("[{\"key\":\"max_current\",\"value\":\"10000\"},{\"key\":\"phase_used\",\"value\":\"1\"}]",
                data("readPowerConfiguration").getJSONArray("configs").toString());

        data("writePrivorioList", "wallboxes", new JSONArray()
                .put(new JSONObject().put("serialNumber", SERIAL).put("number", 1).put("failsafeCurrent", 8000))
                .put(new JSONObject().put("serialNumber", "22000002").put("number", 2).put("failsafeCurrent", 10000)));
        JSONArray wallboxes = data("readPrivorioList").getJSONArray("wallboxes");
        assertEquals(8000, wallboxes.getJSONObject(0).getInt("failsafeCurrent"));
        assertEquals(10000, wallboxes.getJSONObject(1).getInt("failsafeCurrent"));
        // A wallbox numbered anew has no failsafe current yet.
        data("writePrivorioList", "wallboxes", new JSONArray().put(new JSONObject().put("serialNumber", "22000002").put("number", 3)));
        // The list still has two entries, and the second, rewritten without failsafeCurrent, has
        // lost the 10000 set before.
        assertFalse(data("readPrivorioList").getJSONArray("wallboxes").getJSONObject(1).has("failsafeCurrent"));

        data("performFactoryReset");
        // The factory reset drops the 20000 written above, and 32000 comes back.
        assertEquals("32000", config("LMGMT", "max_available_current"));
        // Only the major version, 3 from 3.0.0, is named in the rejection.
        assertEquals("Unsupported API version: 3", error("readConfiguration", "apiVersion", "3.0.0", "configurationType", "LMGMT"));
    }

    @Test
    public void chargingSessionsAndBoost() throws Exception {
        // Before any boost, the PV status is PV_PRE_CHARGING.
        assertEquals("PV_PRE_CHARGING", data("readPVStatus").getString("status"));
        data("startChargingSessionBoost", "currentLimit", 12000);
        JSONObject pv = data("readPVStatus");
        assertEquals("PV_BOOST", pv.getString("status"));
        assertTrue(pv.getInt("timeLeft") > 0);
        data("stopChargingSessionBoost");
        assertEquals("PV_OPTIMIZING", data("readPVStatus").getString("status"));
        data("stopPrivorioCharging", "wallboxId", SERIAL);
        data("startPrivorioCharging", "wallboxId", "22000002");
        // Unlocking is refused while the second wallbox charges; the reboot below ends its
        // session, after which the same unlock succeeds.
        assertEquals("The socket can't be unlocked while charging.", error("unlockPrivorio", "wallboxId", "22000002"));
        data("performSystemReboot");
        data("unlockPrivorio", "wallboxId", "22000002");
        data("changePrivorioAvailability", "wallboxId", SERIAL, "available", false);
        // Once availability is set to false, starting a session on that wallbox is refused.
        assertEquals("The wallbox is unavailable.", error("startPrivorioCharging", "wallboxId", SERIAL));

        // The second wallbox's sessions, newest first, past the one the reboot ended: its two seeded ones.
        JSONArray sessions = sessions("offset", 1, "limit", 2, "orderField", "SESSION_START_DATE", "orderDir", "DESC",
                "filters", filter("SOCKET_SERIAL_NUMBER", "22000002"));
        assertEquals(2, sessions.length());
        // The two start dates are 86,400,000 ms, one day, apart, and the newer comes first as DESC
        // asks.
        assertEquals(1_700_259_200_000L, sessions.getJSONObject(0).getLong("startDate"));
        assertEquals(1_700_172_800_000L, sessions.getJSONObject(1).getLong("startDate"));
        // Exactly one session, the second wallbox's, was ended by the reboot.
        sessions = sessions("filters", filter("TERMINATION_REASON", "SOCKET_REBOOT"));
        assertEquals(1, sessions.length());
        assertEquals("22000002", sessions.getJSONObject(0).getString("privorioSerialNumber"));
    }

    private JSONArray sessions(Object... options) throws Exception {
        return data("readSessions", options).getJSONArray("sessions");
    }

    private static JSONArray filter(String field, String value) throws Exception {
        // Builds a one-element filter list that compares field to value with EQ.
        return new JSONArray().put(new JSONObject().put("field", field).put("comparator", "EQ").put("value", value));
    }

    @Test
    public void networkOcppAndExternalMeter() throws Exception {
        // v1 reads ifconfig's text for the interfaces it knows, v2 the JSON list of all (lo too).
        String eth0 = "{\"type\":\"eth0\",\"ip\":\"192.0.2.20\",\"mac\":\"02:00:00:00:00:01\"}";
        String wlan0 = "{\"type\":\"wlan0\",\"ip\":\"198.51.100.30\",\"mac\":\"02:00:00:00:00:02\"}";
        assertEquals("[" + eth0 + "," + wlan0 + "]", data("readNetworkInterfaces").getJSONArray("interfaces").toString());
        // lo is listed only in v2, and it has no mac.
        assertEquals("[" + eth0 + ",{\"type\":\"lo\",\"ip\":\"127.0.0.1\"}," + wlan0 + "]",
                data("readNetworkInterfaces", "apiVersion", "2.0.1").getJSONArray("interfaces").toString());
        assertTrue(data("hasNetworkModule", "networkInterfaceType", "WIFI").getBoolean("hasModule"));
        assertFalse(data("hasNetworkModule", "networkInterfaceType", "GSM").getBoolean("hasModule"));

        JSONObject ocpp = data("readOcppStatus");
        assertEquals("CONNECTED", ocpp.getString("status"));
        // lastHeartbeat is in epoch milliseconds and must not lie after now.
        assertTrue(ocpp.getLong("lastHeartbeat") <= System.currentTimeMillis());

        assertEquals("MODBUS_TCP,SUNSPEC,SML", data("readExternalMeterProviders").getJSONArray("configs").getJSONObject(0).getString("value"));
        int port;
        // A listener on a free loopback port accepts the meter test's connection while the try
        // block keeps it open. After it closes, the same port refuses, and the error names the
        // address and port.
        try (ServerSocket meter = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = meter.getLocalPort();
            data("testExternalMeterConnection", "meterTestBody", meterTest(port));
        }
        assertEquals("No meter answers at 127.0.0.1:" + port + ".", error("testExternalMeterConnection", "meterTestBody", meterTest(port)));
    }

    private static JSONObject meterTest(int port) throws Exception {
        return new JSONObject().put("address", "127.0.0.1").put("port", port).put("provider", "SML").put("unit", "1");
    }

    @Test
    public void installerModeAndSystem() throws Exception {
        JSONObject state = data("readInstallerModeState");
        assertTrue(state.getBoolean("installerModeIsActive"));
        assertTrue(state.getInt("installerModeRemainingSeconds") > 0);
        assertEquals("[\"230\",\"240\"]", data("readInstallerSettingValues", "installerSettingType", "VOLTAGES").getJSONArray("values").toString());
        assertEquals("[\"max_current\",\"phase_used\"]", data("readLockedInstallerSettings").getJSONArray("settingKeys").toString());
        // The REST API offers no way to end installer mode, lock settings or change commissioning.
        assertEquals("Unimplemented", error("stopInstallerMode"));
        assertEquals("Unimplemented", error("lockInstallerSettings", "configKeys", new JSONArray().put("max_current")));
        assertEquals("Unimplemented", error("writeCommissioningModeState", "active", true));
        // Unlike the installer actions above, time sync is offered over REST.
        data("performTimeSync");
    }
}
