/*
 * Runs the plugin's jobs on the ble channel through the BridgeHost rule, against a BleWallbox
 * installed for each test with a serial number, PIN and reset code that the calls then use. Every
 * call is built from the same base options (channel, the wallbox's address and its serial number)
 * plus the test's key, value pairs, after the Bluetooth scan and connect permissions are granted.
 * Tests check both the replies and the wallbox's side: values read back by number, and its list of
 * events. Browsing is sent as a raw call with an extra top-level entry, permissions or bluetooth,
 * whose value the test varies.
 */
package com.garravan.privorio.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import blewallbox.BleWallbox;

import com.garravan.privorio.plugin.infrastructure.ble.BleTaskExecutor;
import com.garravan.privorio.start.BridgeHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tasks.BleTask;

/**
 * The plugin's jobs on the ble channel, through the bridge, against the BLE wallbox stand-in, on a
 * phone set to Turkish, where "i" upper-cases to "\u0130".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class, qualifiers = "tr-rTR")
public class BleChannelTest {

    /** The gateway keeps its devices for the app's life: each test's wallbox has an address of its own. */
    private static int tests;

    @Rule
    public final BridgeHost host = new BridgeHost();
    private BleWallbox wallbox;

    @Before
    public void start() {
        host.start();
        // ++tests gives 1, 2 and so on, formatted as two upper-case hex digits, so the third
        // test's wallbox ends in 03. The three values that follow are the serial number, the PIN
        // and the reset code that the tests log in and reset with.
        wallbox = new BleWallbox(String.format("02:00:00:00:00:%02X", ++tests), 12345678, 123456, "98765432").install();
    }

    /** Calls method on the wallbox (Bluetooth permitted) with more options; the call's reply. */
    private JSONObject reply(String method, Object... more) throws Exception {
        // Permission is granted on every call, so no test depends on an earlier grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        return host.call("KebaPrivorioPlugin", method,
                BridgeHost.options(new JSONObject().put("channel", "ble").put("address", wallbox.address).put("serialNumber", "12345678"), more)).get(0);
    }

    private JSONObject data(String method, Object... more) throws Exception {
        return BridgeHost.data(reply(method, more));
    }

    private String error(String method, Object... more) throws Exception {
        return reply(method, more).getJSONObject("error").getString("message");
    }

    private JSONObject browse(String key, String value) throws Exception {
        JSONObject call = new JSONObject().put("pluginId", "KebaPrivorioPlugin").put("methodName", "startBrowsing")
                .put("options", new JSONObject().put("channel", "ble")).put(key, value);
        return host.call(call, 10000, 1000).get(0);
    }

    @Test
    public void browsingAsksForBluetoothThenFindsTheWallbox() throws Exception {
        assertEquals("BLE.UNAUTHORIZED", browse("permissions", "denied").getJSONObject("error").getString("message"));
        // With permission granted, the first added device must be this test's wallbox, reported
        // with its serial number and the ble channel.
        JSONObject found = browse("permissions", "granted").getJSONObject("data").getJSONArray("added").getJSONObject(0);
        assertEquals(wallbox.address, found.getString("address"));
        assertEquals("12345678", found.getString("serialNumber"));
        assertEquals("ble", found.getString("channel"));
    }

    @Test
    public void browsingWithBluetoothOffIsRejectedAsPoweredOff() throws Exception {
        assertEquals("BLE.POWERED_OFF", browse("bluetooth", "off").getJSONObject("error").getString("message"));
    }

    @Test
    public void loginChecksThePinAndThePinCanBeChangedAndReset() throws Exception {
        // A PIN other than the installed 123456 is refused with APP.INVALID_RESULT.
        assertEquals("APP.INVALID_RESULT", error("login", "username", "12345678", "password", "111111"));
        data("changePassword", "username", "12345678", "currentPassword", "123456", "newPassword", "654321");
        // The new PIN is read back from the wallbox under number 193.
        assertEquals(654321, wallbox.number(193));
        // The reset code replaces the PIN without the current one, and logging in with 222222 then
        // succeeds.
        data("resetPassword", "username", "12345678", "resetCode", "98765432", "newPassword", "222222");
        data("login", "username", "12345678", "password", "222222");
    }

    @Test
    public void wallboxInfoP40IsWrittenAndReadInMilliamperes() throws Exception {
        // maxCurrent is given in milliamperes while the wallbox holds whole amperes: 16000 / 1000
        // = 16, and reading converts back, 16 × 1000 = 16000.
        data("writePrivorioInfoP40", "maxCurrent", 16000, "phaseUsed", "1");
        assertEquals(16, wallbox.number(80));
        JSONObject info = data("readPrivorioInfoP40");
        assertEquals(16000, info.getInt("maxCurrent"));
        assertEquals("1", info.getString("phaseUsed"));
        assertEquals("12345678", info.getString("serialNumber"));
        // The info calls without P40 are not offered on this channel.
        assertEquals("APP.UNIMPLEMENTED", error("readPrivorioInfo"));
        assertEquals("APP.UNIMPLEMENTED", error("writePrivorioInfo", "alias", "Garage"));
    }

    @Test
    public void powerConfigurationReachesTheWallboxConverted() throws Exception {
        // This uses the same conversion as P40: 20000 mA reaches the wallbox as 20 and reads back
        // as "20000".
        data("writePowerConfiguration", "configs", new JSONArray("[{\"key\": \"max_current\", \"value\": \"20000\"}]"));
        assertEquals(20, wallbox.number(80));
        assertEquals("20000", data("readPowerConfiguration").getJSONArray("configs").getJSONObject(0).getString("value"));
    }

    @Test
    public void configurationIsWrittenInABatchAndReadByType() throws Exception {
        data("writeConfiguration", "configurationType", "WIFI", "configs", new JSONArray("[{\"key\": \"wifi_client_ssid\", \"value\": \"Office\"},"
                + " {\"key\": \"wifi_client_enable\", \"value\": \"false\"}, {\"key\": \"wifi_server_channel\", \"value\": \"11\"}]"));
        // All three values go in one batch, so the wallbox records only its start and end and no
        // event for each key.
        assertEquals("[batch start, batch end]", wallbox.events().toString());
        // The SSID is stored as UTF-8 bytes under number 179.
        assertArrayEquals("Office".getBytes(StandardCharsets.UTF_8), wallbox.value(179));
        JSONArray wifi = data("readConfiguration", "configurationType", "WIFI").getJSONArray("configs");
        // Reading WIFI returns all ten keys of the type in a fixed order, not only the three
        // written, and the written flag comes back as the string false.
        assertEquals(10, wifi.length());
        assertEquals("{\"key\":\"wifi_client_enable\",\"value\":\"false\"}", wifi.getJSONObject(1).toString());
        assertEquals("11", wifi.getJSONObject(8).getString("value"));
        // RFID configuration cannot be read over BLE.
        assertEquals("BLE.UNSUPPORTED", error("readConfiguration", "configurationType", "RFID"));
    }

    @Test
    public void networkInterfacesGiveTheAccessPointAddressToWifi() throws Exception {
        JSONArray interfaces = data("readNetworkInterfaces").getJSONArray("interfaces");
        assertEquals("{\"type\":\"eth0\",\"ip\":\"192.0.2.20\",\"mac\":\"02:00:00:00:00:01\"}", interfaces.getJSONObject(0).toString());
        // The wlan0 entry carries the access point's address, not a client address.
        assertEquals("{\"type\":\"wlan0\",\"ip\":\"192.0.2.1\",\"mac\":\"02:00:00:00:00:02\"}", interfaces.getJSONObject(1).toString());
        // On this channel hasNetworkModule fails with the plain Unimplemented message, not an APP.
        // code.
        assertEquals("Unimplemented", error("hasNetworkModule", "networkInterfaceType", "WIFI"));
    }

    @Test
    public void installerModeAndSettings() throws Exception {
        assertTrue(data("readInstallerModeState").getBoolean("installerModeIsActive"));
        data("stopInstallerMode");
        JSONObject state = data("readInstallerModeState");
        assertEquals(false, state.getBoolean("installerModeIsActive"));
        // After the stop, the mode reports inactive with 900 seconds remaining.
        assertEquals(900, state.getInt("installerModeRemainingSeconds"));
        assertEquals("[\"L1L2L3\",\"L2L3L1\",\"L3L1L2\"]", data("readInstallerSettingValues", "installerSettingType", "PHASE_ROTATIONS").getJSONArray("values").toString());
        data("lockInstallerSettings", "configKeys", new JSONArray("[\"max_current\", \"wifi_client_ssid\"]"));
        // Locking writes each key's number as one byte under number 105: 80 for max_current and
        // 179 for wifi_client_ssid, the numbers the other tests read those settings at. 179 does
        // not fit a signed byte, so it is cast.
        assertArrayEquals(new byte[]{80, (byte) 179}, wallbox.value(105));
        assertEquals("[\"max_current\",\"wifi_client_ssid\"]", data("readLockedInstallerSettings").getJSONArray("settingKeys").toString());
        data("writeCommissioningModeState", "active", true);
        // Activating commissioning mode stores a single byte 1 under number 100.
        assertArrayEquals(new byte[]{1}, wallbox.value(100));
    }

    @Test
    public void aTaskThatFailsLeavesTheQueueRunning() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        BleTaskExecutor.INSTANCE.enqueue(new BleTask() {
            @Override
            public void execute() {
                ran.countDown();
                throw new IllegalStateException("failed");
            }

            @Override
            public int compareTo(BleTask other) {
                // Returning -1 always orders this task before any task it is compared with.
                return -1;
            }
        });
        // The latch proves the task ran and threw; the time sync after it must still be carried
        // out by the same executor.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        data("performTimeSync");
    }

    @Test
    public void systemActionsReachTheWallbox() throws Exception {
        // The time is taken in epoch seconds, the unit the wallbox value is compared in, and a
        // drift of up to 5 s is allowed.
        long now = System.currentTimeMillis() / 1000;
        data("performTimeSync");
        long synced = wallbox.number(168);
        assertTrue(Math.abs(synced - now) <= 5);
        // This write adds no event, and the factory reset afterwards puts number 80 back to 32
        // rather than 6.
        data("writePowerConfiguration", "configs", new JSONArray("[{\"key\": \"max_current\", \"value\": \"6000\"}]"));
        data("performSystemReboot");
        data("performFactoryReset");
        assertEquals(List.of("time " + synced, "reboot", "factory reset"), wallbox.events());
        assertEquals(32, wallbox.number(80));
    }
}
