/*
 * Lets a Robolectric test run the app the way its web layer would. start() brings up MainActivity
 * with Bluetooth on and a synchronous WorkManager. post() hands a message to the bridge's
 * JavaScript interface. The RecordingWebView shadow captures each fromNative script into a static
 * queue, and nextReply() drains that queue while it runs the main looper. call() builds on these:
 * it sets Bluetooth and Wi-Fi state, answers activities the plugin starts, and keeps only replies
 * with its own callbackId. deliver() does the same for intents sent to the app's services. Every
 * method but the static helpers needs start() first, because activity() reads the controller.
 */
package com.garravan.privorio.start;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.garravan.privorio.MainActivity;
import com.getcapacitor.MessageHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The host's part under Robolectric: starts MainActivity, and does what the web layer's
 * native-bridge.js does, posting plugin calls to the bridge's "androidBridge" message handler and
 * reading the replies that the bridge sends back through window.Capacitor.fromNative(...).
 * Needs the RecordingWebView shadow in the Robolectric config; a test holds it as a @Rule, which
 * ends the activity after the test. Gives the app a WorkManager of WorkManager's test support that
 * runs work at once (on a device the merged manifest sets it up).
 */
public class BridgeHost extends ExternalResource {

    /**
     * Static because Robolectric, not this rule, creates the shadow, so the shadow can only reach
     * a shared queue; start() clears it so a test never sees replies left by an earlier one.
     */
    private static final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
    /**
     * The prefix of every script that carries a reply; the reply's JSON follows it, closed by one
     * ")".
     */
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";
    /** The extras of the system's permission request and of its answer. */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** Keeps every reply that the bridge sends to the web view. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The call to super keeps ShadowWebView's own record of evaluated scripts.
            super.evaluateJavascript(script, callback);
            if (script.startsWith(FROM_NATIVE)) {
                try {
                    // Drops the prefix and the last character, which assumes the script ends in
                    // ")"; JSON that does not parse becomes an IllegalStateException.
                    replies.add(new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * Null before start() and after stop().
     */
    private ActivityController<MainActivity> controller;
    /**
     * Counts from 1 for each host, and a restart does not reset it, so ids never repeat within a
     * test.
     */
    private int nextCallbackId;
    /**
     * One Network object is reused for every offer, so repeated offers update the same network
     * rather than adding new ones.
     */
    private final Network accessPoint = ShadowNetwork.newInstance(100);

    public MainActivity start() {
        return start(null);
    }

    /** Starts the activity with the given launch intent. */
    public MainActivity start(Intent intent) {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.0.0";
        // Sets the WebView package the app sees under test.
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // SynchronousExecutor runs enqueued work on the calling thread, so work finishes before
        // the enqueuing call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        replies.clear();
        // The phone's Bluetooth is on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Debian's aapt drops usesPermissionFlags (API 31) from the manifest: the app gets the flag
        // that its manifest gives BLUETOOTH_SCAN as it is installed.
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // requestedPermissions and requestedPermissionsFlags are parallel arrays, so index i of
        // one matches index i of the other.
        for (int i = 0; i < app.requestedPermissions.length; i++) {
            if (Manifest.permission.BLUETOOTH_SCAN.equals(app.requestedPermissions[i])) {
                app.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_NEVER_FOR_LOCATION;
            }
        }
        // setup() takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    public MainActivity activity() {
        return controller.get();
    }

    /** As a test's rule: ends the activity that the test left running. */
    @Override
    protected void after() {
        if (controller != null) {
            stop();
        }
    }

    /** Ends the activity, as when the app is closed. */
    public void stop() {
        // Follows the order the system uses when closing an activity.
        controller.pause().stop().destroy();
        // Marks the host as stopped, so after() does nothing when the test already called stop().
        controller = null;
    }

    /** Ends the activity and starts a new one, as after the app was closed. */
    public MainActivity restart(Intent intent) {
        stop();
        // start() clears the reply queue, so replies not yet read are lost across a restart.
        return start(intent);
    }

    /**
     * Hands the running activity a new intent, as the system does when a link is tapped, when the
     * app's manifest lets that activity take it; returns the links MainActivity handed to the bridge.
     */
    public List<String> newIntent(Intent intent) {
        String received = "deepLink received : ";
        // Only log lines added after this count are returned, so earlier deep links are not
        // counted again.
        int before = ShadowLog.getLogsForTag(activity().logTag).size();
        // The package is set on a copy, so resolution stays within this app while the caller's
        // intent goes to newIntent unchanged.
        ResolveInfo target = activity().getPackageManager().resolveActivity(new Intent(intent).setPackage(activity().getPackageName()), 0);
        // When the app's manifest does not route the intent to MainActivity, nothing is delivered
        // and the list stays empty.
        if (target != null && target.activityInfo.name.equals(MainActivity.class.getName())) {
            controller.newIntent(intent);
            // Runs the work that newIntent posted, so its log lines exist before they are read.
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(activity().logTag);
        // Returns the text after the prefix, in log order.
        return logs.subList(before, logs.size()).stream().filter(l -> l.msg.startsWith(received))
                .map(l -> l.msg.substring(received.length())).collect(Collectors.toList());
    }

    /** Posts one call, as {"pluginId", "methodName", "options"}, and returns its callbackId. */
    public String post(JSONObject call) throws JSONException {
        // Pre-increment makes the first id "1".
        String callbackId = String.valueOf(++nextCallbackId);
        JSONObject message = new JSONObject()
                .put("type", "message")
                .put("callbackId", callbackId)
                .put("pluginId", call.getString("pluginId"))
                .put("methodName", call.getString("methodName"))
                .put("options", call.optJSONObject("options") == null ? new JSONObject() : call.getJSONObject("options"));
        WebView webView = activity().getBridge().getWebView();
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage(message.toString());
        return callbackId;
    }

    /**
     * Waits up to timeoutMillis for the next reply (any call's), running the main looper meanwhile;
     * null when none came.
     */
    public JSONObject nextReply(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        // A do-while loop, so even a timeout of 0 idles the looper and polls once.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Each short poll lets the looper run again about every 10 ms while waiting.
            JSONObject reply = replies.poll(10, TimeUnit.MILLISECONDS);
            if (reply != null) {
                return reply;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * As nextReply, and answers an activity that the call starts for a result as the system would:
     * with the call's "result" ({"resultCode", "data": a URI}) when it has one, else as cancelled.
     * Grants the permissions the call asks for (denies them when its "permissions" is "denied"),
     * and offers the Wi-Fi network of the call's "accessPoint" ({"ssid", "password"}), as an access
     * point in range would.
     */
    private JSONObject nextReplyAnswering(JSONObject call, long timeoutMillis) throws InterruptedException, JSONException {
        JSONObject result = call.optJSONObject("result");
        JSONObject ap = call.optJSONObject("accessPoint");
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            // The network is offered again each round, so it stays in range for the whole wait.
            if (ap != null) {
                shadowOf(activity().getSystemService(ConnectivityManager.class)).setNetworkCapabilities(accessPoint,
                        new NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                                .setNetworkSpecifier(new WifiNetworkSpecifier.Builder().setSsid(ap.getString("ssid"))
                                        .setWpa2Passphrase(ap.getString("password")).build()).build());
            }
            // A reply is checked before any activity is answered, so an immediate reply returns
            // without touching the started activities.
            JSONObject reply = nextReply(100);
            if (reply != null) {
                return reply;
            }
            // At most one started activity is answered per round; later ones wait for the next
            // round.
            ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
            if (started != null) {
                // With a "data" string, the result carries it as a URI; without one, the answer
                // has no data.
                Intent data = result == null || !result.has("data") ? null
                        : new Intent().setData(Uri.parse(result.optString("data")));
                // A result without resultCode counts as RESULT_OK; no result at all counts as
                // cancelled.
                int code = result == null ? Activity.RESULT_CANCELED : result.optInt("resultCode", Activity.RESULT_OK);
                // Only the system's permission request carries this extra; for it, the permission
                // answer replaces the call's result.
                String[] permissions = started.intent.getStringArrayExtra(PERMISSION_NAMES);
                if (permissions != null) {
                    boolean denied = "denied".equals(call.optString("permissions"));
                    // The array starts zero-filled, and PERMISSION_GRANTED is 0, so the granting
                    // path needs no fill.
                    int[] results = new int[permissions.length];
                    if (denied) {
                        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    } else {
                        // Granted on the application too, so later permission checks agree with
                        // the answer.
                        shadowOf(activity().getApplication()).grantPermissions(permissions);
                    }
                    data = new Intent().putExtra(PERMISSION_NAMES, permissions).putExtra(PERMISSION_RESULTS, results);
                    // A permission answer is always RESULT_OK; the grants are carried in the
                    // results array.
                    code = Activity.RESULT_OK;
                }
                shadowOf(activity()).receiveResult(started.intent, code, data);
            }
        } while (System.currentTimeMillis() < end);
        // Null when the whole timeout passed without a reply.
        return null;
    }

    /**
     * Posts a call and gathers its replies: one for a plain call; for a kept-alive call, each reply
     * until none has come for quietMillis. A call's "lease" ({"address", "netmask"}) is the DHCP
     * lease of the Wi-Fi network the device is on. The phone's Bluetooth is off while a
     * call whose "bluetooth" is "off" runs.
     */
    public List<JSONObject> call(JSONObject call, long timeoutMillis, long quietMillis) throws JSONException, InterruptedException {
        // Only "off" turns Bluetooth off; a missing or other value leaves it on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(!"off".equals(call.optString("bluetooth")));
        JSONObject lease = call.optJSONObject("lease");
        if (lease != null) {
            DhcpInfo info = new DhcpInfo();
            info.ipAddress = ipv4(lease.getString("address"));
            info.netmask = ipv4(lease.getString("netmask"));
            shadowOf(activity().getApplicationContext().getSystemService(WifiManager.class)).setDhcpInfo(info);
        }
        String callbackId = post(call);
        List<JSONObject> got = new ArrayList<>();
        long wait = timeoutMillis;
        JSONObject reply;
        // Ends when a full wait passes with no reply for any callback.
        while ((reply = nextReplyAnswering(call, wait)) != null) {
            // Replies for other callbacks, such as listeners' events, are dropped here and not put
            // back in the queue.
            if (!callbackId.equals(reply.optString("callbackId"))) {
                continue;
            }
            got.add(reply);
            // A reply with "save" true belongs to a kept-alive call; a plain call ends at its
            // first reply.
            if (!reply.optBoolean("save")) {
                break;
            }
            // Later replies only get quietMillis; with 10000 and 500, the first reply may take 10
            // s, and the gathering ends after 500 ms of silence.
            wait = quietMillis;
        }
        // Restored so later steps see Bluetooth on again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // An empty list when no reply for this call came in time.
        return got;
    }

    /**
     * Hands an intent to the app's service that the manifest declares for its action, as the system
     * does ({"service": action, "extras": {...}}), and gathers what came of it: the replies (events
     * to listeners) and, as {"notification": {"channel", "title", "text"}}, each notification shown.
     */
    public List<JSONObject> deliver(JSONObject line) throws Exception {
        // A line without "extras" sends an intent with an empty bundle.
        Intent intent = new Intent(line.getString("service")).setPackage(activity().getPackageName())
                .putExtras(bundle(line.optJSONObject("extras") == null ? new JSONObject() : line.getJSONObject("extras")));
        // Resolved through the app's manifest by action and package; the class named there is then
        // loaded by name.
        String service = activity().getPackageManager().resolveService(intent, 0).serviceInfo.name;
        NotificationManager notifications = activity().getSystemService(NotificationManager.class);
        // A snapshot taken before the service runs, so only notifications it shows are reported.
        List<Notification> before = shadowOf(notifications).getAllNotifications();
        // One full service lifecycle: create, one start command (flags 0, start id 1), then
        // destroy.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent).create().startCommand(0, 1).destroy();
        List<JSONObject> got = new ArrayList<>();
        JSONObject reply;
        // Unlike call(), this keeps replies of any callback, until 1 s passes with none.
        while ((reply = nextReply(1000)) != null) {
            got.add(reply);
        }
        for (Notification shown : shadowOf(notifications).getAllNotifications()) {
            // Skips notifications that were already in the snapshot.
            if (!before.contains(shown)) {
                got.add(new JSONObject().put("notification", new JSONObject().put("channel", shown.getChannelId())
                        .put("title", shown.extras.getString(Notification.EXTRA_TITLE))
                        .put("text", shown.extras.getString(Notification.EXTRA_TEXT))));
            }
        }
        return got;
    }

    /** A dotted IPv4 address as DhcpInfo holds it, lowest byte first. */
    private static int ipv4(String dotted) {
        // Splits on a literal dot and expects four parts; fewer throw, and extra parts are
        // ignored.
        String[] parts = dotted.split("\\.");
        int address = 0;
        for (int i = 3; i >= 0; i--) {
            address = address << 8 | Integer.parseInt(parts[i]);
        }
        return address;
    }

    /** JSON as a Bundle: objects as Bundles, arrays as String[], integers as int, the rest as String. */
    private static Bundle bundle(JSONObject json) throws JSONException {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = json.get(key);
            // Nested objects recurse into nested Bundles.
            if (value instanceof JSONObject) {
                bundle.putBundle(key, bundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                // Array items are all stored as strings, numbers included.
                String[] items = new String[((JSONArray) value).length()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = ((JSONArray) value).getString(i);
                }
                bundle.putStringArray(key, items);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }

    public List<JSONObject> call(String pluginId, String methodName, JSONObject options) throws JSONException, InterruptedException {
        // Uses the same waits as most tests: 10 s for the first reply and 1 s between replies.
        return call(new JSONObject().put("pluginId", pluginId).put("methodName", methodName).put("options", options), 10000, 1000);
    }

    /** A call's options: base with more keys and values. */
    public static JSONObject options(JSONObject base, Object... more) throws JSONException {
        // Takes key/value pairs, so more must have an even length with String keys; base itself is
        // changed and returned.
        for (int i = 0; i < more.length; i += 2) {
            base.put((String) more[i], more[i + 1]);
        }
        return base;
    }

    /** The data of a reply that must be a success (null for none). */
    public static JSONObject data(JSONObject reply) throws JSONException {
        // The whole reply becomes the failure message, so its error shows when the call did not
        // succeed.
        assertTrue(reply.toString(), reply.getBoolean("success"));
        return reply.optJSONObject("data");
    }

    /** The message of a reply that must be a failure. */
    public static String error(JSONObject reply) throws JSONException {
        assertFalse(reply.toString(), reply.getBoolean("success"));
        // The reply must have an error object with a message; getJSONObject and getString throw
        // otherwise.
        return reply.getJSONObject("error").getString("message");
    }
}
