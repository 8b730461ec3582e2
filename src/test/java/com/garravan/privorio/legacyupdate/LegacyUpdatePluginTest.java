/*
 * Runs a python3 web UI server as a child process before each test and points the firmware.storage
 * system property at it. It then calls the LegacyUpdate plugin's jobs through the BridgeHost rule,
 * adding the server's host:port to every call. The @After method kills the process and clears the
 * property, so each test starts with a fresh server that still has the default admin password. One
 * test replaces the server with one started on a given version. The update test follows the
 * plugin's WorkManager job and then waits for a reply that arrives after the replies to other
 * calls.
 */
package com.garravan.privorio.legacyupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.garravan.privorio.legacyupdate.plugin.service.HawkService;
import com.garravan.privorio.start.BridgeHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The LegacyUpdate jobs through the bridge, against the legacy web UI stand-in (stubs/legacy-webui). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class LegacyUpdatePluginTest {

    @Rule
    public final BridgeHost host = new BridgeHost();
    private Process webUi;
    private String address;

    @Before
    public void start() throws Exception {
        // The server is running and the property is set before the activity starts.
        startWebUi();
        host.start();
    }

    /** Starts the web UI stand-in with more of webui.py's options. */
    private void startWebUi(String... more) throws Exception {
        List<String> command = new ArrayList<>(List.of("python3", "stubs/legacy-webui/webui.py", "--install-seconds", "3"));
        // Options in more are appended after the fixed ones.
        command.addAll(List.of(more));
        // stderr is discarded so the child never blocks on a full, unread error pipe; stdout is
        // kept for its first line.
        webUi = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // readLine blocks until the server prints its first line, "listening on <port>", and the
        // text after that prefix becomes the port. The relative script path resolves against the
        // JVM's working directory.
        String line = new BufferedReader(new InputStreamReader(webUi.getInputStream())).readLine();
        address = "127.0.0.1:" + line.substring("listening on ".length());
        System.setProperty("firmware.storage", "http://" + address);
    }

    @After
    public void stop() {
        webUi.destroy();
        System.clearProperty("firmware.storage");
    }

    private JSONObject call(String method, JSONObject options) throws Exception {
        // put adds host to the caller's own options object and returns it, so every job is aimed
        // at the current server.
        return host.call("LegacyUpdate", method, options.put("host", address)).get(0);
    }

    private boolean login(String password) throws Exception {
        JSONObject options = new JSONObject().put("username", "admin").put("password", password);
        // Only the reply's passwordChangeRequired flag is returned; the tests expect false for a
        // wrong password and true for the right one.
        return call("login", options).getJSONObject("data").getBoolean("passwordChangeRequired");
    }

    private JSONObject changePassword(String oldPassword, String newPassword) throws Exception {
        return call("changePassword", new JSONObject().put("oldPassword", oldPassword).put("newPassword", newPassword));
    }

    @Test
    public void loginAndChangePassword() throws Exception {
        assertFalse(login("wrong"));
        assertTrue(login("admin"));
        assertTrue(changePassword("admin", "s3cret").getBoolean("success"));
        // Once the password is changed, the old one no longer authorises a second change.
        assertTrue(changePassword("admin", "other").getJSONObject("error").getString("message").startsWith("Change password has failed"));
        assertTrue(login("s3cret"));
    }

    @Test
    public void enableRestApiTurnsTheFlagOn() throws Exception {
        assertTrue(login("admin"));
        assertTrue(call("enableRestApi", new JSONObject()).getBoolean("success"));
        HttpURLConnection page = (HttpURLConnection) new URL("http://" + address + "/user.php").openConnection();
        // The request reuses the plugin's session id as its cookie, so the page shows the settings
        // as the session the plugin logged in with sees them.
        page.setRequestProperty("Cookie", HawkService.INSTANCE.getSessionId());
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("id=\"restapi\" name=\"restapi\" value=\"1\""));
    }

    @Test
    public void updateOnceOnTheRequiredVersionIsRejected() throws Exception {
        // The default server is killed first, because the @After method destroys only the process
        // held last.
        webUi.destroy();
        // At 1.13.0 the server already runs the required version, so there is no update step left
        // to find.
        startWebUi("--version", "1.13.0");
        assertTrue(login("admin"));
        assertTrue(call("updateOnce", new JSONObject()).getJSONObject("error").getString("message").startsWith("Could not find required Update"));
    }

    @Test
    public void updateOnceInstallsTheNextStepThroughTheWorker() throws Exception {
        assertTrue(login("admin"));
        JSONObject info = call("updateInformation", new JSONObject()).getJSONObject("data");
        // Going from 1.9.0 to 1.13 takes four steps: 1.10, 1.11, 1.12 and 1.13.
        assertEquals("1.9.0 1.13 4", info.getString("currentVersion") + " " + info.getString("requiredVersion") + " " + info.getInt("requiredNumberOfUpdates"));

        // The callback id is kept so this call's reply can be picked out later, while the worker
        // is driven in between.
        String once = host.post(new JSONObject().put("pluginId", "LegacyUpdate").put("methodName", "updateOnce")
                .put("options", new JSONObject().put("host", address)));
        WorkManager workManager = WorkManager.getInstance(host.activity());
        List<WorkInfo> work;
        long end = System.currentTimeMillis() + 20000;
        // Each pass runs main-looper work and then polls the unique work, for up to 20 seconds,
        // until its first entry has finished.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            work = workManager.getWorkInfosForUniqueWork("PrivorioUpdateRequest").get();
        } while ((work.isEmpty() || !work.get(0).getState().isFinished()) && System.currentTimeMillis() < end);
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
        // The stand-in installs for 3 s; updateOnce polls every 5 s and resolves once it is done.
        assertEquals("UPDATING", call("updateStatus", new JSONObject()).getJSONObject("data").getString("status"));
        JSONObject reply;
        // Replies to the calls made in between arrive on the same stream. They are skipped until
        // one carries the updateOnce callback id, waiting up to 15000 ms for each.
        while ((reply = host.nextReply(15000)) != null && !once.equals(reply.optString("callbackId"))) {
            // replies to other calls
        }
        assertTrue(reply.getBoolean("success"));
        // One step was installed, from 1.9.0 to 1.10.0, and the status has left UPDATING.
        assertEquals("1.10.0", call("updateInformation", new JSONObject()).getJSONObject("data").getString("currentVersion"));
        assertEquals("OTHER", call("updateStatus", new JSONObject()).getJSONObject("data").getString("status"));
    }
}
