/*
 * Exercises the PushNotifications plugin through BridgeHost. One test walks the registration and
 * authorization state. The other hands messaging intents to the app's service and checks the
 * notification it shows and the token event a listener gets. TOKEN_EVENT is the listener call for
 * token events; its replies share its callbackId, so posting it first lets later token events
 * reach the test.
 */
package com.lornevik.capacitor.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garravan.privorio.start.BridgeHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class PushNotificationsPluginTest {

    /**
     * The listener call that asks for pushNotificationToken events.
     */
    private static final String TOKEN_EVENT = "{\"pluginId\": \"PushNotifications\", \"methodName\": \"addListener\", \"options\": {\"eventName\": \"pushNotificationToken\"}}";

    @Rule
    public final BridgeHost host = new BridgeHost();

    @Before
    public void start() {
        host.start();
    }

    /**
     * Fails the test on any error reply; returns null when the reply has no data.
     */
    private JSONObject call(String method) throws Exception {
        JSONObject reply = host.call("PushNotifications", method, new JSONObject()).get(0);
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.optJSONObject("data");
    }

    @Test
    public void registrationAuthorizationAndTokenGiveTheStateTheySet() throws Exception {
        // A fresh app starts out unregistered.
        assertFalse(call("isRegisteredForRemoteMessages").getBoolean("isRegistered"));
        call("requestUserAuthorization");
        assertEquals("AUTHORIZED", call("getAuthorizationStatus").getString("status"));
        call("registerForRemoteMessages");
        assertTrue(call("isRegisteredForRemoteMessages").getBoolean("isRegistered"));
        String token = call("getToken").getString("token");
        // With a 500 ms quiet time, get(0) is the first event the listener gets, carrying the
        // current token.
        JSONObject event = host.call(new JSONObject(TOKEN_EVENT), 10000, 500).get(0);
        assertEquals(token, event.getJSONObject("data").getString("value"));
        call("unregisterForRemoteMessages");
        assertFalse(call("isRegisteredForRemoteMessages").getBoolean("isRegistered"));
    }

    @Test
    public void messageIsShownAndNewTokenReachesTheWebLayer() throws Exception {
        // The notification carries localization keys with args; the shown title and text asserted
        // below are the args.
        List<JSONObject> shown = host.deliver(new JSONObject("{\"service\": \"com.google.firebase.MESSAGING_EVENT\", \"extras\": {\"notification\": "
                + "{\"title_loc_key\": \"message_title\", \"title_loc_args\": [\"Charging finished\"], \"body_loc_key\": \"message_body\", \"body_loc_args\": [\"22.4 kWh\"]}}}"));
        assertEquals("{\"channel\":\"PushNotificationsPluginChannel\",\"title\":\"Charging finished\",\"text\":\"22.4 kWh\"}",
                shown.get(0).getJSONObject("notification").toString());

        // Posts the listener without waiting, so the new token that deliver() causes arrives as
        // this listener's event.
        host.post(new JSONObject(TOKEN_EVENT));
        List<JSONObject> events = host.deliver(new JSONObject("{\"service\": \"com.google.firebase.MESSAGING_EVENT\", \"extras\": {\"token\": \"token-2\"}}"));
        // deliver() gathers replies of any callback, so the first one is the listener's token
        // event.
        assertEquals("token-2", events.get(0).getJSONObject("data").getString("value"));
    }
}
