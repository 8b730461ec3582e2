/*
 * Runs the plugin's UDP jobs against a wallbox that a shell script starts in its own network
 * namespace, which is why the class needs root. The static map wallbox keeps the NAME=value lines
 * the script prints, and options reads the wallbox address and port from it, so up must run before
 * any test. The namespace is rebuilt once per class. The not-reachable test stops the wallbox and
 * rebuilds it itself. The wallbox keeps its charging state and configured current from one test to
 * the next.
 */
package com.garravan.privorio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garravan.privorio.start.BridgeHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The plugin's jobs on the udp channel, through the bridge, against the UDP wallbox stand-in in a
 * network namespace of its own (stubs/udp-wallbox/netns.sh; needs root).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class KebaPrivorioPluginUdpTest {

    /**
     * The RFID tag given to the wallbox at startup; closed sessions and the token list report it.
     */
    private static final String TAG = "04A1B2C3D4E5F601";
    /**
     * Static, because BeforeClass fills it before any test instance exists; each later run of
     * standIn adds entries or overwrites them.
     */
    private static final Map<String, String> wallbox = new HashMap<>();

    @Rule
    public final BridgeHost host = new BridgeHost();

    /** Runs netns.sh with a namespace and veth of this test's own; keeps the NAME=value lines it prints. */
    private static void standIn(String... args) throws Exception {
        // The script path comes first, followed by the given arguments.
        String[] command = new String[args.length + 1];
        command[0] = "stubs/udp-wallbox/netns.sh";
        System.arraycopy(args, 0, command, 1, args.length);
        // Standard error is merged into the stream read below, so error lines are parsed into the
        // map too and the script cannot block on an unread error pipe.
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // These variables set the namespace, the veth name and the UDP port for this run; options
        // later parses WALLBOX_PORT from the printed lines, so the script must print it.
        builder.environment().put("WALLBOX_NETNS", "udpwbtest");
        builder.environment().put("WALLBOX_VETH", "udpwbt");
        builder.environment().put("WALLBOX_PORT", "7090");
        Process process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Each line is split at its first '=' only, so a value may itself contain '='; a line with
        // no '=' is stored with an empty value. All output is read before waitFor, so the process
        // cannot stall on a full pipe.
        for (String line; (line = out.readLine()) != null; ) {
            String[] pair = line.split("=", 2);
            wallbox.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        // A non-zero exit fails the setup, with the parsed output as the message.
        assertEquals(wallbox.toString(), 0, process.waitFor());
    }

    @BeforeClass
    public static void up() throws Exception {
        // Taking the namespace down first clears anything an earlier run left behind; it then
        // comes up with --com-module and the RFID tag.
        standIn("down");
        standIn("up", "--com-module", "--rfid", TAG);
    }

    @AfterClass
    public static void down() throws Exception {
        standIn("down");
    }

    @Before
    public void start() {
        host.start();
    }

    private static JSONObject options(Object... more) throws Exception {
        // Integer.parseInt throws if WALLBOX_PORT is missing from the script output, for instance
        // when up has not run.
        return BridgeHost.options(new JSONObject().put("channel", "udp").put("serialNumber", "90000001")
                .put("address", wallbox.get("WALLBOX_ADDR")).put("port", Integer.parseInt(wallbox.get("WALLBOX_PORT"))), more);
    }

    private JSONObject reply(String method, JSONObject options) throws Exception {
        return host.call("KebaPrivorioPlugin", method, options).get(0);
    }

    /** The data a call resolves with (null for none); fails when the call is rejected. */
    private JSONObject data(String method, JSONObject options) throws Exception {
        return BridgeHost.data(reply(method, options));
    }

    private String lmgmtCurrent() throws Exception {
        // The first LMGMT entry is the current the wallbox offers, returned as a string.
        return data("readConfiguration", options("configurationType", "LMGMT")).getJSONArray("configs").getJSONObject(0).getString("value");
    }

    @Test
    public void browsingFindsTheWallboxOnTheWifiNetwork() throws Exception {
        // A connection holds the port that browsing takes over.
        data("readSessions", options());
        // The lease goes beside the options in the call and holds the host-side address from the
        // script with a 24-bit netmask.
        JSONObject lease = new JSONObject().put("address", wallbox.get("WALLBOX_HOST_ADDR")).put("netmask", "255.255.255.0");
        // Only the first reply is read, and the first wallbox in its added list is used, so the
        // wallbox must be found in that reply.
        JSONObject found = host.call(new JSONObject().put("pluginId", "KebaPrivorioPlugin").put("methodName", "startBrowsing")
                .put("options", new JSONObject().put("channel", "udp")).put("lease", lease), 10000, 1000)
                .get(0).getJSONObject("data").getJSONArray("added").getJSONObject(0);
        // Browsing is stopped before the asserts, so the port is released even when one of them
        // fails.
        data("stopBrowsing", new JSONObject().put("channel", "udp"));
        assertEquals("90000001", found.getString("serialNumber"));
        assertEquals(wallbox.get("WALLBOX_ADDR"), found.getString("address"));
        assertEquals("WB-STANDIN-3P22", found.getString("name"));
        // Browsing has let the port go.
        assertEquals("90000001", data("readPrivorioInfo", options()).getString("serialNumber"));
    }

    @Test
    public void readConfigurationGivesTheCurrentAndTheFirmware() throws Exception {
        // The second LMGMT entry is the nominal voltage, and the first SYSTEM entry holds the
        // firmware version.
        assertEquals("nominal_voltage", data("readConfiguration", options("configurationType", "LMGMT")).getJSONArray("configs").getJSONObject(1).getString("key"));
        JSONObject firmware = data("readConfiguration", options("configurationType", "SYSTEM")).getJSONArray("configs").getJSONObject(0);
        assertEquals("1.4.2", firmware.getString("value"));
    }

    @Test
    public void writingTheCurrentChangesWhatTheWallboxOffers() throws Exception {
        // One configs array is reused: first written with writeConfiguration, then changed in
        // place to 20000 and written with writePowerConfiguration. Each write is read back with
        // lmgmtCurrent.
        JSONArray configs = new JSONArray().put(new JSONObject().put("key", "max_available_current").put("value", "16000"));
        data("writeConfiguration", options("configurationType", "LMGMT", "configs", configs));
        assertEquals("16000", lmgmtCurrent());
        configs.getJSONObject(0).put("value", "20000");
        data("writePowerConfiguration", options("configs", configs));
        assertEquals("20000", lmgmtCurrent());
        // Only the current can be written over UDP.
        assertEquals("APP.UNIMPLEMENTED", reply("writeConfiguration", options("configurationType", "SYSTEM", "configs", configs)).getJSONObject("error").getString("message"));
        // An empty LMGMT list is rejected the same way.
        assertEquals("APP.UNIMPLEMENTED", reply("writeConfiguration", options("configurationType", "LMGMT", "configs", new JSONArray())).getJSONObject("error").getString("message"));
    }

    @Test
    public void chargingStartsStopsAndTheSocketUnlocks() throws Exception {
        data("startPrivorioCharging", options("wallboxId", "90000001"));
        JSONObject info = data("readPrivorioInfo", options());
        assertEquals("UDP_CHARGING", info.getString("state"));
        assertEquals("WB-STANDIN-3P22", info.getString("model"));
        data("stopPrivorioCharging", options("wallboxId", "90000001"));
        assertEquals("UDP_READY_FOR_CHARGING", data("readPrivorioInfo", options()).getString("state"));
        data("startPrivorioCharging", options("wallboxId", "90000001"));
        // Unlocking after charging has been restarted leaves the wallbox ready for charging, just
        // as stopping does.
        data("unlockPrivorio", options("wallboxId", "90000001"));
        assertEquals("UDP_READY_FOR_CHARGING", data("readPrivorioInfo", options()).getString("state"));
    }

    @Test
    public void sessionsAndTheirTokensComeFromTheSessionReports() throws Exception {
        data("startPrivorioCharging", options("wallboxId", "90000001"));
        assertEquals("PWM_CHARGING", data("readSessions", options("limit", 3)).getJSONArray("sessions").getJSONObject(0).getString("status"));
        // A running session passes an end date filter as ending now, and still has no end.
        JSONArray endsLater = new JSONArray().put(new JSONObject().put("field", "SESSION_END_DATE").put("comparator", "GT").put("value", "0"));
        assertFalse(data("readSessions", options("limit", 3, "filters", endsLater)).getJSONArray("sessions").getJSONObject(0).has("endDate"));
        data("stopPrivorioCharging", options("wallboxId", "90000001"));
        // After the stop, the newest session is closed and carries the startup tag, and the token
        // list gives the same tag first.
        JSONObject latest = data("readSessions", options("limit", 3)).getJSONArray("sessions").getJSONObject(0);
        assertEquals("CLOSED", latest.getString("status"));
        assertEquals(TAG, latest.getString("tokenId"));
        assertEquals(TAG, data("readRfidTokens", options()).getJSONArray("tokens").getJSONObject(0).getString("id"));
    }

    @Test
    public void networkModuleInterfacesAndTimeSync() throws Exception {
        assertTrue(data("hasNetworkModule", options("networkInterfaceType", "WIFI")).getBoolean("hasModule"));
        assertEquals(wallbox.get("WALLBOX_ADDR"), data("readNetworkInterfaces", options()).getJSONArray("interfaces").getJSONObject(0).getString("ip"));
        data("performTimeSync", options());
        // After the sync the wallbox reports a timeQuality of 1.
        assertEquals(1, data("readPrivorioInfo", options()).getInt("timeQuality"));
    }

    @Test
    public void aWallboxThatDoesNotAnswerIsNotReachable() throws Exception {
        // After stop, no wallbox answers at the configured address.
        standIn("stop");
        try {
            assertEquals("DEVICE.NOT_REACHABLE", reply("readSessions", options("limit", 2)).getJSONObject("error").getString("message"));
            JSONObject sync = new JSONObject().put("pluginId", "KebaPrivorioPlugin").put("methodName", "performTimeSync").put("options", options());
            assertEquals("DEVICE.NOT_REACHABLE", host.call(sync, 15000, 1000).get(0).getJSONObject("error").getString("message"));
        } finally {
            standIn("down");
            standIn("up", "--com-module", "--rfid", TAG);
        }
    }
}
