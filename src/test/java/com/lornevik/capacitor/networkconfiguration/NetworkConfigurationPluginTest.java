/*
 * Checks the NetworkConfiguration plugin's connect call end to end through BridgeHost. BridgeHost
 * answers the permission request and offers a Wi-Fi network that matches the call's "accessPoint".
 * The test then checks that the plugin registered one network callback and bound the process to
 * that Wi-Fi network. A call without an SSID must fail with the plugin's message.
 */
package com.lornevik.capacitor.networkconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.garravan.privorio.start.BridgeHost;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class NetworkConfigurationPluginTest {

    @Rule
    public final BridgeHost host = new BridgeHost();

    @Test
    public void connectAsksPermissionThenJoinsTheAccessPointAndBindsTheAppToIt() throws Exception {
        ConnectivityManager connectivity = host.start().getSystemService(ConnectivityManager.class);
        // The same object serves as the call's options and as the access point BridgeHost offers,
        // so the offered network matches what the plugin asks to join.
        JSONObject credentials = new JSONObject().put("ssid", "wallbox-7").put("password", "charge-2024");
        JSONObject reply = host.call(new JSONObject().put("pluginId", "NetworkConfiguration").put("methodName", "connect")
                .put("options", credentials).put("accessPoint", credentials), 10000, 1000).get(0);
        assertTrue(reply.toString(), reply.getBoolean("success"));
        // Exactly one network callback stays registered after joining.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        // The network bound to the process carries Wi-Fi transport, i.e. the offered access point.
        assertTrue(connectivity.getNetworkCapabilities(connectivity.getBoundNetworkForProcess()).hasTransport(NetworkCapabilities.TRANSPORT_WIFI));

        // The short call() form sends no accessPoint; a missing "ssid" is refused with this
        // message.
        assertEquals("SSID or Password cannot be null", host.call("NetworkConfiguration", "connect", new JSONObject().put("password", "charge-2024"))
                .get(0).getJSONObject("error").getString("message"));
    }
}
