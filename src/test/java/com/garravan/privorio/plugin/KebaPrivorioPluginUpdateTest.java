/*
 * Covers online and offline firmware updates on the REST channel. Each test starts the wallbox
 * server with a portal firmware version, logs in, and steps through the update jobs, checking the
 * status after each step. The offline test first serves a file from a local HTTP server, fetches
 * it through the NativeFiles plugin, and passes the saved path to the upload job. Status reads
 * move forward one stage per call, so their number and order are part of what is checked.
 */
package com.garravan.privorio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.garravan.privorio.start.BridgeHost;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.List;

/** The plugin's online and offline firmware update jobs, against the wallbox REST stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class KebaPrivorioPluginUpdateTest {

    @Rule
    public final BridgeHost host = new BridgeHost();
    @Rule
    public final WallboxRestStandIn wallbox = new WallboxRestStandIn();

    @Before
    public void start() {
        host.start();
        // FileProvider's static cache of folders outlives a test under Robolectric: attaching clears it.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.garravan.privorio.fileprovider";
        provider.grantUriPermissions = true;
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
    }

    private JSONObject reply(String method, Object... more) throws Exception {
        // The options come from the server rule with more applied, so every call targets its first
        // wallbox.
        return host.call("KebaPrivorioPlugin", method, wallbox.options(more)).get(0);
    }

    private JSONObject data(String method, Object... options) throws Exception {
        return BridgeHost.data(reply(method, options));
    }

    private String error(String method, Object... options) throws Exception {
        return BridgeHost.error(reply(method, options));
    }

    @Test
    public void onlineUpdateFromThePortal() throws Exception {
        wallbox.start("--portal-firmware", "3.0.0");
        data("login", "username", "admin", "password", "admin-password");
        // Before any check, the cached information reports up to date.
        assertTrue(data("readCachedUpdateInformation").getBoolean("isUpToDate"));
        JSONObject check = data("performUpdateInformationCheck", "updateOptions", new JSONObject().put("language", "de"));
        JSONObject info = check.getJSONObject("updateInformation");
        assertFalse(check.getBoolean("isUpToDate"));
        // The description reflects the language sent with the check and both firmware versions;
        // the cached information must then match the check's result field for field.
        assertEquals("Firmware 3.0.0 (installed 2.1.0) [de]", info.getString("description"));
        assertEquals(info.toString(), data("readCachedUpdateInformation").getJSONObject("updateInformation").toString());
        // The location and signature from the check are passed on unchanged.
        data("requestOnlineUpdate", "location", info.get("location"), "retries", 3, "retryInterval", 60, "signature", info.get("signature"));
        // Six reads in a row must return these statuses in this order, one stage per read.
        for (String status : new String[] {"DOWNLOAD_SCHEDULED", "DOWNLOADING", "DOWNLOADED", "SIGNATURE_VERIFIED", "INSTALLING", "INSTALLED"}) {
            assertEquals(status, data("readOnlineUpdateStatus").getString("status"));
        }
        // Once INSTALLED is reached, a new check reports up to date.
        assertTrue(data("performUpdateInformationCheck").getBoolean("isUpToDate"));
    }

    @Test
    public void offlineUpdateFromADownloadedFile() throws Exception {
        wallbox.start("--portal-firmware", "3.1.0");
        data("login", "username", "admin", "password", "admin-password");
        // Starting before anything has been uploaded is rejected with UPDATE.FILE_MISSING.
        assertEquals("UPDATE.FILE_MISSING", error("startOfflineUpdate"));
        // Port 0 lets the system choose a free port; the handler sends 40000 zero bytes under a
        // name that carries version 3.1.0.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/update-3.1.0.raucb", exchange -> {
            exchange.sendResponseHeaders(200, 40000);
            exchange.getResponseBody().write(new byte[40000]);
            exchange.close();
        });
        files.start();
        List<JSONObject> download;
        // The server is stopped in finally, so it never outlives the download, even when the call
        // throws.
        try {
            download = host.call("NativeFiles", "downloadFile", new JSONObject()
                    .put("url", "http://127.0.0.1:" + files.getAddress().getPort() + "/update-3.1.0.raucb"));
        } finally {
            files.stop(0);
        }
        // The last of the download's replies holds the saved file's path.
        String path = download.get(download.size() - 1).getJSONObject("data").getString("path");
        data("prepareOfflineUpdate");
        // A missing path is rejected with a message ending in the system's file-not-found text.
        assertTrue(error("uploadOfflineUpdate", "path", "/none.raucb").endsWith("(No such file or directory)"));
        // On another channel the stub repository: the multipart upload, nothing of the rest.
        assertEquals("APP.UNIMPLEMENTED", error("readOfflineUpdateStatus", "channel", "udp"));
        data("uploadOfflineUpdate", "channel", "udp", "path", path);
        // The status is read back on the default REST channel.
        assertEquals("DOWNLOADED", data("readOfflineUpdateStatus").getString("status"));
        // The file is uploaded again, this time over REST, before the start; two status reads then
        // return INSTALLING and INSTALLED in turn.
        data("uploadOfflineUpdate", "path", path);
        data("startOfflineUpdate");
        assertEquals("INSTALLING", data("readOfflineUpdateStatus").getString("status"));
        assertEquals("INSTALLED", data("readOfflineUpdateStatus").getString("status"));
        // The stand-in installed the version named by the uploaded file's name.
        assertTrue(data("performUpdateInformationCheck").getBoolean("isUpToDate"));
    }
}
