/*
 * Starts the app's activity through the BridgeHost rule before every test and calls its Capacitor
 * plugins by plugin id and method name, one call at a time. Each test then checks what reached
 * Android: started intents, ShadowLog entries and files in the cache directory. Each host.call
 * returns the list of replies for that call, and most tests read only the first one. The download
 * test also runs a local HttpServer on a free loopback port and keeps it in a field, so the @After
 * method can stop it even when an assertion fails midway.
 */
package com.garravan.privorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.garravan.privorio.start.BridgeHost;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class MainActivityTest {

    @Rule
    public final BridgeHost host = new BridgeHost();
    private MainActivity activity;

    @Before
    public void start() {
        activity = host.start();
    }

    @Test
    public void registersEveryPluginInTheBuild() throws Exception {
        // The asset holds a bare JSON array, so it is wrapped under a "list" key to be parsed as a
        // JSONObject. Each entry's classpath is loaded, and the name from its CapacitorPlugin
        // annotation must resolve on the bridge. Class.forName throws if a listed class is not on
        // the test classpath.
        JSONObject plugins = new JSONObject("{\"list\":" + new String(activity.getAssets().open("capacitor.plugins.json").readAllBytes()) + "}");
        // These four ids are checked even if the asset leaves them out.
        for (String id : new String[] {"FirebaseAnalytics", "NativeLinks", "NativeFiles", "AppReview"}) {
            assertNotNull(id, activity.getBridge().getPlugin(id));
        }
        for (int i = 0; i < plugins.getJSONArray("list").length(); i++) {
            String classpath = plugins.getJSONArray("list").getJSONObject(i).getString("classpath");
            String id = Class.forName(classpath).getAnnotation(com.getcapacitor.annotation.CapacitorPlugin.class).name();
            assertNotNull(id, activity.getBridge().getPlugin(id));
        }
    }

    @Test
    public void openAppSettingsStartsTheAppDetailsAndResolves() throws Exception {
        List<JSONObject> replies = host.call("NativeLinks", "openAppSettings", new JSONObject());
        assertTrue(replies.get(0).getBoolean("success"));
        // The settings screen is looked for on the activity's shadow, and the intent's data URI
        // carries the app's package name.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.garravan.privorio", settings.getData().toString());
    }

    @Test
    public void deepLinkReachesTheBridge() {
        ShadowLog.clear();
        // Restarting with a VIEW intent makes it the launch intent; only the inner link query
        // parameter, not the outer URI, must reach the bridge.
        host.restart(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privorio.page.link/?link=https://app.example/wallbox/42")));
        // Idling the main looper runs work posted during the restart, so the log line exists
        // before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(activity.logTag).stream()
                .anyMatch(l -> l.msg.equals("deepLink received : https://app.example/wallbox/42")));
        // A second link delivered to the running activity through newIntent must come back as the
        // only forwarded URL, again taken from its link parameter.
        assertEquals(List.of("https://app.example/wallbox/43"), host.newIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://privorio.page.link/?link=https://app.example/wallbox/43"))));
    }

    @Test
    public void analyticsEventReachesTheSdk() throws Exception {
        // Clearing first means only lines logged by this call can match.
        ShadowLog.clear();
        JSONObject reply = host.call("FirebaseAnalytics", "logEvent", new JSONObject().put("name", "update_started")).get(0);
        assertTrue(reply.getBoolean("success"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.type == Log.INFO && l.msg.startsWith("event update_started")));
    }

    @Test
    public void requestReviewResolves() throws Exception {
        assertTrue(host.call("AppReview", "requestReview", new JSONObject().put("event", "UPDATE_COMPLETED")).get(0).getBoolean("success"));
    }

    @Test
    public void displayPdfOpensTheBundledGuide() throws Exception {
        assertTrue(host.call("NativeFiles", "displayPDF", new JSONObject()).get(0).getBoolean("success"));
        // The viewer intent is looked for on the application's shadow, not the activity's.
        Intent view = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The guide is handed out as a FileProvider content URI over the cache directory, and the
        // copy in the cache must begin with the PDF header bytes.
        assertEquals("content://com.garravan.privorio.fileprovider/cache/update_guide.pdf", view.getData().toString());
        assertTrue(new String(Files.readAllBytes(new File(activity.getCacheDir(), "update_guide.pdf").toPath())).startsWith("%PDF"));
    }

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void downloadFileReportsProgressThenThePath() throws Exception {
        // The body is 70000 zero bytes, and the test expects more than two replies for it: a
        // progress below 1 first and the saved path last.
        byte[] bundle = new byte[70000];
        // Port 0 lets the OS pick a free port, which is read back to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fw/update.raucb", exchange -> {
            exchange.sendResponseHeaders(200, bundle.length);
            exchange.getResponseBody().write(bundle);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/fw/";

        List<JSONObject> replies = host.call("NativeFiles", "downloadFile", new JSONObject().put("url", url + "update.raucb"));
        assertTrue(replies.size() > 2);
        assertTrue(replies.get(0).getJSONObject("data").getDouble("progress") < 1);
        JSONObject last = replies.get(replies.size() - 1).getJSONObject("data");
        File saved = new File(last.getString("path"));
        assertEquals(bundle.length, saved.length());

        // No context matches this path, so the server answers 404, which the plugin reports as
        // REST.BAD_RESPONSE. A call without a url is rejected with its own message.
        List<JSONObject> missing = host.call("NativeFiles", "downloadFile", new JSONObject().put("url", url + "none.raucb"));
        assertEquals("REST.BAD_RESPONSE", missing.get(0).getJSONObject("error").getString("message"));
        assertEquals("No or invalid path given", host.call("NativeFiles", "downloadFile", new JSONObject()).get(0).getJSONObject("error").getString("message"));

        // A foreign file in the cache shows that clearDownloads removes only the downloaded
        // bundle.
        File other = new File(activity.getCacheDir(), "notes.txt");
        assertTrue(other.createNewFile());
        assertTrue(host.call("NativeFiles", "clearDownloads", new JSONObject()).get(0).getBoolean("success"));
        assertFalse(saved.exists());
        assertTrue(other.exists());

        // With the server stopped, the same URL no longer connects, and the plugin reports
        // DEVICE.NOT_REACHABLE instead of a bad response.
        server.stop(0);
        assertEquals("DEVICE.NOT_REACHABLE", host.call("NativeFiles", "downloadFile", new JSONObject().put("url", url + "update.raucb")).get(0).getJSONObject("error").getString("message"));
    }
}
