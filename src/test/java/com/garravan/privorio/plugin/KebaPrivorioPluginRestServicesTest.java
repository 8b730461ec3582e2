/*
 * Drives the plugin's REST-channel jobs end to end against the wallbox server rule. Each test
 * starts the bridge host and the server, logs in where the job needs a session, and then asserts
 * replies and side effects in sequence, so the server's state carries from one step to the next.
 * Every call goes through reply, which takes its options from the server rule and can attach a
 * ready activity result, so the document picker or save dialog that a job opens is answered with a
 * chosen file. data and error unwrap that first reply. saveDialog consumes the last started
 * activity, so it is read once after each export.
 */
package com.garravan.privorio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garravan.privorio.start.BridgeHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The plugin's RFID, enrollment, connection probe, certificate, diagnostics and MVA jobs on the rest
 * channel against the stand-in, with the document picker and save dialog answered by the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class KebaPrivorioPluginRestServicesTest {

    @Rule
    public final BridgeHost host = new BridgeHost();
    @Rule
    public final WallboxRestStandIn wallbox = new WallboxRestStandIn();
    @Rule
    public final TemporaryFolder files = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        host.start();
        wallbox.start();
    }

    /** The reply to a call to the stand-in's first wallbox; a picked/saved file answers its dialog. */
    private JSONObject reply(String method, File file, Object... more) throws Exception {
        // more is handed to wallbox.options, so the extra key/value pairs end up on a call aimed
        // at the server's first wallbox.
        JSONObject call = new JSONObject().put("pluginId", "KebaPrivorioPlugin").put("methodName", method).put("options", wallbox.options(more));
        if (file != null) {
            // The pre-filled result has resultCode -1 (Android's RESULT_OK) and a file URI, so a
            // job that opens a picker or save dialog gets that file back. Without a file there is
            // no result: the certificate install then rejects with cancelled-by-user, while the
            // security log export resolves with no data.
            call.put("result", new JSONObject().put("resultCode", -1).put("data", "file://" + file.getAbsolutePath()));
        }
        // Only the first of the replies the host collects for the call is used.
        return host.call(call, 10000, 1000).get(0);
    }

    private JSONObject data(String method, File file, Object... options) throws Exception {
        return BridgeHost.data(reply(method, file, options));
    }

    private String error(String method, File file, Object... options) throws Exception {
        return BridgeHost.error(reply(method, file, options));
    }

    private File file(String name, String text) throws Exception {
        // The file lives in the rule's temporary folder, which JUnit deletes after each test; the
        // text is written as UTF-8, the same charset text reads it back with.
        File file = files.newFile(name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The save dialog last opened: "type title". */
    private String saveDialog() {
        // Robolectric's getNextStartedActivity consumes the most recent started intent, and
        // clearing the rest keeps a later call from seeing an older export's dialog.
        Intent last = shadowOf(host.activity()).getNextStartedActivity();
        shadowOf(host.activity()).clearNextStartedActivities();
        // Fails when the last started activity is not a create-document request, which catches an
        // export that never opened a save dialog.
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, last.getAction());
        // Joins the MIME type and the suggested title with one space, e.g. "text/csv
        // rfid-tokens-22000001.csv".
        return last.getType() + " " + last.getStringExtra(Intent.EXTRA_TITLE);
    }

    private String tokenIds(Object... filter) throws Exception {
        // The filter pairs go straight into the options of readRfidTokens; the ids are then joined
        // with spaces and the trailing space is trimmed, so two tokens give "04A1B2C3D1
        // 04A1B2C3D2" and none gives an empty string.
        JSONArray tokens = data("readRfidTokens", null, filter).getJSONArray("tokens");
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < tokens.length(); i++) {
            ids.append(tokens.getJSONObject(i).getString("id")).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void rfidTokensChangeTheWallboxList() throws Exception {
        // The token jobs below run on the session this login creates.
        data("login", null, "username", "admin", "password", "admin-password");
        assertEquals("04A1B2C3D1 04A1B2C3D2", tokenIds());
        // Sorting by name descending, keeping names GTE "Token" and limiting to 1 leaves only the
        // second token, which shows that order, filter and limit all reach the wallbox.
        assertEquals("04A1B2C3D2", tokenIds("orderField", "NAME", "orderDir", "DESC", "limit", 1,
                "filters", new JSONArray().put(new JSONObject().put("field", "NAME").put("comparator", "GTE").put("value", "Token"))));
        assertEquals("Alice", data("addRfidToken", null, "id", "AA11", "name", "Alice", "serialNumbers", new JSONArray().put(1)).getString("name"));
        assertEquals("BLOCKED", data("editRfidToken", null, "id", "AA11", "name", "Alice", "status", "BLOCKED").getString("status"));
        // Removing the same id twice tests the error path: the second call is rejected with a
        // message that names the id.
        data("removeRfidToken", null, "tokenId", "04A1B2C3D2");
        assertEquals("Unknown RFID token 04A1B2C3D2.", error("removeRfidToken", null, "tokenId", "04A1B2C3D2"));
        // The CSV reaches the job through the pre-answered picker; its header has id, name and
        // master, and the next listing shows the imported id after the existing ones.
        data("importRfidTokens", file("tokens.csv", "id,name,master\nBB22,Bob,true\n"));
        assertEquals("04A1B2C3D1 AA11 BB22", tokenIds());
        // The target file must exist first, because its URI answers the save dialog, and the job
        // resolves with that same URI as its path.
        File saved = files.newFile("export.csv");
        assertEquals("file://" + saved.getAbsolutePath(), data("exportRfidTokens", saved).getString("path"));
        assertEquals("text/csv rfid-tokens-22000001.csv", saveDialog());
        // (?s) lets .* cross lines and trailing fields are allowed, so the pattern checks the
        // header and the first four fields of both rows, including BLOCKED from the edit and
        // ACCEPTED for the imported token; the file text is the failure message.
        assertTrue(text(saved), text(saved).matches("(?s)id,name,status,master.*\nAA11,Alice,BLOCKED,false,.*\nBB22,Bob,ACCEPTED,true,.*"));
        // A REST-only job asked for on the udp channel is rejected with this message.
        assertEquals("Not available via UDP.", error("addRfidToken", null, "channel", "udp", "id", "CC33"));
    }

    @Test
    public void enrollmentChangesTheWallboxState() throws Exception {
        data("login", null, "username", "admin", "password", "admin-password");
        assertEquals("UNENROLLED", data("readEnrollmentStatus", null).getString("status"));
        // With no portal configuration stored yet, the plain start is rejected. The final plain
        // start later in this test succeeds, so a configuration sent with an earlier enrollment is
        // kept.
        assertEquals("No portal configuration stored.", error("startEnrollment", null));
        data("startEnrollmentWithConfiguration", null, "portalHost", "portal.example", "portalEnrollmentToken", "E-1");
        assertEquals("ENROLLED", data("readEnrollmentStatus", null).getString("status"));
        data("unenroll", null);
        assertEquals("UNENROLLED", data("readEnrollmentStatus", null).getString("status"));
        // Unenrolling a wallbox that is not enrolled is rejected, not ignored.
        assertEquals("The wallbox is not enrolled.", error("unenroll", null));
        // The P40 variant also takes a security profile. Its enrollment is undone at once, so the
        // last steps begin from UNENROLLED.
        data("startEnrollmentWithConfigurationP40", null, "portalHost", "portal.example", "portalEnrollmentToken", "E-2",
                "portalSecurityProfile", 2);
        data("unenroll", null);
        data("startEnrollment", null);
        assertEquals("ENROLLED", data("readEnrollmentStatus", null).getString("status"));
    }

    @Test
    public void theProbeTellsTheApiAndPicksInsecureForASelfSignedCertificate() throws Exception {
        data("isCommunicationChannelAvailable", null);
        // These probe and read calls run without a login. Forcing SECURE verification fails
        // against the server's self-signed certificate, while the default mode resolves, so the
        // prediction below chooses INSECURE.
        assertEquals("REST.CERTIFICATE_INVALID", error("isCommunicationChannelAvailable", null, "verificationMode", "SECURE"));
        assertEquals("2.0.0", data("readRestApiVersion", null).getString("apiVersion"));
        assertEquals("22000001", data("readRestApiSerialNumber", null).getString("serialNumber"));
        assertEquals("INSECURE", data("predictBestCertificateVerificationMode", null).getString("verificationMode"));
    }

    @Test
    public void certificatesAreInstalledFromPickedFiles() throws Exception {
        data("login", null, "username", "admin", "password", "admin-password");
        // The server starts out with one certificate. readWebCertificates is checked only for
        // success, because its data is not asserted.
        assertEquals(1, data("readCertificates", null).getJSONArray("certificates").length());
        assertTrue(reply("readWebCertificates", null).getBoolean("success"));
        File pfx = files.newFolder("pfx");
        // The script writes a PKCS#12 bundle protected by the password secret into the temporary
        // folder; waitFor blocks until it ends, so the file exists before it is picked.
        new ProcessBuilder("sh", "stubs/wallbox-rest/make-cert.sh", pfx.getPath(), "secret").start().waitFor();
        // The central certificate is picked from the server's .crt file and takes no password.
        data("installCentralCertificate", new File("target/wallbox-rest/wallbox-rest.crt"));
        data("installOcppCertificate", new File(pfx, "wallbox-rest.p12"), "password", "secret");
        // The wrong password is rejected with this message; the same file with the right password
        // is installed on the next line.
        assertEquals("Not a PKCS#12 file, or a wrong password.", error("installWebCertificate", new File(pfx, "wallbox-rest.p12"), "password", "wrong"));
        data("installWebCertificate", new File(pfx, "wallbox-rest.p12"), "password", "secret");
        // With no file attached the picker gets no result, and the install rejects with
        // cancelled-by-user.
        assertEquals("cancelled-by-user", error("installWebCertificate", null, "password", "secret"));
        JSONArray certificates = data("readCertificates", null).getJSONArray("certificates");
        // Purposes are read in list order; the web and OCPP certificates share a serial number
        // because both came from the same bundle.
        assertEquals("WEB_UI CENTRAL_SYSTEM OCPP_SERVER", certificates.getJSONObject(0).getString("purpose") + " "
                + certificates.getJSONObject(1).getString("purpose") + " " + certificates.getJSONObject(2).getString("purpose"));
        assertEquals(certificates.getJSONObject(2).getString("serialNumber"), certificates.getJSONObject(0).getString("serialNumber"));
    }

    @Test
    public void exportsSaveTheFilesTheWallboxSends() throws Exception {
        data("login", null, "username", "admin", "password", "admin-password");
        File zip = files.newFile("diagnostics.zip");
        data("exportDiagnostics", zip);
        assertEquals("application/zip diagnostics-22000001.zip", saveDialog());
        // The zip is read as text only to check its first two bytes, PK, the ZIP file signature.
        assertTrue(text(zip).startsWith("PK"));
        File log = files.newFile("security.csv");
        data("exportSecurityLogs", log);
        assertEquals("text/csv securitylog-22000001.csv", saveDialog());
        // Besides the header, the log must hold a LOGIN row for the login made at the start of
        // this test.
        assertTrue(text(log), text(log).startsWith("time,event,user,detail\n") && text(log).contains(",LOGIN,admin,"));
        JSONObject cancelled = reply("exportSecurityLogs", null);
        // An unanswered save dialog still gives a successful reply, with no data key at all.
        assertTrue(cancelled.toString(), cancelled.getBoolean("success") && !cancelled.has("data"));

        JSONObject mva = data("readMvaWallboxes", null).getJSONArray("mvas").getJSONObject(0);
        // The first MVA entry reports the wallbox serial and two measurement records, joined as
        // "22000001 2".
        assertEquals("22000001 2", mva.getString("serialNumber") + " " + mva.getInt("measurementRecords"));
        data("synchronizeMvaRecords", null, "mvaRecordType", "MEASUREMENT");
        // After the synchronization the status counts both records as retrieved.
        assertEquals(2, data("readMvaSynchronizationStatus", null, "mvaRecordType", "MEASUREMENT").getInt("retrievedRecordsCount"));
        File records = files.newFile("mva.csv");
        data("exportMvaRecords", records, "mvaRecordType", "MEASUREMENT");
        assertEquals("text/csv mva-22000001-measurement.csv", saveDialog());
        // split drops trailing empty strings, so a final line break does not change the count of
        // 3.
        assertEquals(3, text(records).split("\n").length);
    }
}
