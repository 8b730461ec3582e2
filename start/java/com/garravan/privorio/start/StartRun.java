/*
 * Drives one BridgeHost through a script of JSON lines, one line at a time, so each line sees the
 * app state that earlier lines left behind. Each line is sorted by its keys: "intent" is checked
 * first, then "service", and a line with neither must be a plugin call. Every step first prints a
 * line beginning "> " that names what is sent, then prints the JSON the host gives back, so
 * standard output reads as a transcript of the run.
 */
package com.garravan.privorio.start;

import android.content.Intent;
import android.net.Uri;

import blewallbox.BleWallbox;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Runs MainActivity under Robolectric and plays the web layer: each line of the calls file (or of
 * standard input, for "-") is one call, {"pluginId", "methodName", "options"}, an intent for a
 * service, {"service", "extras"}, or a new intent for the running activity, {"intent": {"action",
 * "data"}}, which prints each link MainActivity hands to the bridge; each reply is printed on a
 * line of its own. With the property ble.wallbox (an address), the BLE wallbox stand-in is in range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "-");
        // Read from the reply.timeout system property; it is 10000 when the property is absent or
        // not a number.
        long timeout = Long.getLong("reply.timeout", 10000);
        BridgeHost host = new BridgeHost();
        host.start();
        // An absent or empty ble.wallbox property leaves the wallbox out.
        if (!System.getProperty("ble.wallbox", "").isEmpty()) {
            // The PIN and PUK in the printed line are typed out by hand and repeat the last two
            // constructor arguments, so changing one means changing the other.
            BleWallbox wallbox = new BleWallbox(System.getProperty("ble.wallbox"), 12345678, 123456, "98765432").install();
            System.out.println("> BLE wallbox " + wallbox.address + ", serial number " + wallbox.serialNumber + ", PIN 123456, PUK 98765432");
        }
        try (Reader in = "-".equals(calls) ? new InputStreamReader(System.in) : new FileReader(calls);
             BufferedReader lines = new BufferedReader(in)) {
            String line;
            while ((line = lines.readLine()) != null) {
                // Blank lines are skipped. Any other line must be one JSON object, or JSONObject
                // throws and the whole run fails.
                if (line.isBlank()) {
                    continue;
                }
                JSONObject call = new JSONObject(line);
                if (call.has("intent")) {
                    JSONObject intent = call.getJSONObject("intent");
                    System.out.println("> intent " + intent.optString("action") + " " + intent.optString("data"));
                    for (String link : host.newIntent(new Intent(intent.optString("action"), Uri.parse(intent.optString("data"))))) {
                        // Each link the host reports for the intent gets its own {"deepLink": ...}
                        // line.
                        System.out.println(new JSONObject().put("deepLink", link));
                    }
                    continue;
                }
                if (call.has("service")) {
                    System.out.println("> service " + call.getString("service"));
                    // deliver gets the whole line, including its "service" and "extras".
                    for (JSONObject got : host.deliver(call)) {
                        System.out.println(got);
                    }
                    continue;
                }
                System.out.println("> " + call.getString("pluginId") + "." + call.getString("methodName"));
                // Every reply the host collects for the call is printed, in the order it returns
                // them.
                for (JSONObject reply : host.call(call, timeout, 2000)) {
                    System.out.println(reply);
                }
            }
        }
    }
}
