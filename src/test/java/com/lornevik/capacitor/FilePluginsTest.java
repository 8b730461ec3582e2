/*
 * Drives the FilePicker, Files and FileShare plugins through BridgeHost, the way the web layer
 * would call them, and checks their replies and the files they write. Before each test,
 * MainActivity is started and a FileProvider is attached for the app's authority. The call()
 * helper posts one call and lets BridgeHost answer the system screen the plugin opens, either with
 * a chosen file's URI or as cancelled. Two tests instead post the call themselves and answer the
 * started activity directly, for answers call() cannot express: OK without data, and a chooser
 * that reports the chosen app.
 */
package com.lornevik.capacitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.garravan.privorio.MainActivity;
import com.garravan.privorio.start.BridgeHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeHost.RecordingWebView.class)
public class FilePluginsTest {

    /**
     * The rule ends the activity after every test.
     */
    @Rule
    public final BridgeHost host = new BridgeHost();
    private MainActivity activity;

    @Before
    public void start() {
        activity = host.start();
        // FileProvider keeps each authority's folders in a static cache that attaching the provider
        // clears, as the system does at app start; under Robolectric the cache outlives a test.
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "com.lornevik.capacitor.fileprovider";
        provider.grantUriPermissions = true;
        // Attaching the provider is what clears the static cache described above.
        Robolectric.buildContentProvider(FileProvider.class).create(provider);
    }

    /** The call's reply when the system screen it opens answers OK with the given file, or is cancelled (null). */
    private JSONObject call(String plugin, String method, JSONObject options, File chosen) throws Exception {
        JSONObject result = chosen == null ? null : new JSONObject().put("resultCode", Activity.RESULT_OK).put("data", Uri.fromFile(chosen).toString());
        // Waits up to 10 s for the first reply and 1 s between replies; get(0) throws when nothing
        // came.
        return host.call(new JSONObject().put("pluginId", plugin).put("methodName", method).put("options", options).put("result", result), 10000, 1000).get(0);
    }

    private byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    public void pickFileReturnsThePickedFile() throws Exception {
        // The file need not exist, because pickFile only hands back the URI it is given.
        File picked = new File(activity.getFilesDir(), "picked.csv");
        JSONObject reply = call("FilePicker", "pickFile", new JSONObject().put("mimeTypes", new JSONArray().put("text/csv")), picked);
        assertEquals(Uri.fromFile(picked).toString(), reply.getJSONObject("data").getString("path"));

        // A picker that answers OK without a file.
        host.post(new JSONObject().put("pluginId", "FilePicker").put("methodName", "pickFile").put("options", new JSONObject()));
        // Runs the looper so the plugin can start the picker; whatever this returns is ignored.
        host.nextReply(500);
        // Answers OK with an Intent that has no data URI, which the plugin must treat as a failed
        // pick.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("ERROR_PICK_FILE_FAILED", host.nextReply(5000).getJSONObject("error").getString("message"));
    }

    @Test
    public void writeFileWritesToTheChosenPlaceOrTheCache() throws Exception {
        File chosen = new File(activity.getFilesDir(), "chosen.txt");
        // The check mark is outside ASCII, so a wrong encoding would show up in the bytes read
        // back.
        JSONObject options = new JSONObject().put("path", "notes.txt").put("data", "Wallbox 1 ✓");
        assertEquals(Uri.fromFile(chosen).toString(), call("Files", "writeFile", options, chosen).getJSONObject("data").getString("uri"));
        // No encoding was given, and the file is read back as UTF-8.
        assertEquals("Wallbox 1 ✓", new String(read(chosen), "UTF-8"));

        // The same options are reused; the call is then cancelled (null file), so the plugin falls
        // back to the cache folder.
        options.put("encoding", "utf16");
        assertEquals("content://com.lornevik.capacitor.fileprovider/cache/notes.txt", call("Files", "writeFile", options, null).getJSONObject("data").getString("uri"));
        assertEquals("Wallbox 1 ✓", new String(read(new File(activity.getCacheDir(), "notes.txt")), "UTF-16"));

        // Without "data" the call fails with this message; no screen is answered.
        assertEquals("data missing", call("Files", "writeFile", new JSONObject().put("path", "notes.txt"), null).getJSONObject("error").getString("message"));
    }

    @Test
    public void writeBase64FileWritesTheBytesToTheChosenPlaceOrTheCache() throws Exception {
        // The bytes the base64 "data" below must give; 0xff checks that a byte above 127 survives.
        byte[] bytes = {0, 1, 2, (byte) 0xff};
        File chosen = new File(activity.getFilesDir(), "chosen.bin");
        // The path has a logs subfolder, which "recursive" lets the plugin create.
        JSONObject options = new JSONObject().put("path", "logs/log.bin").put("data", "AAEC/w==").put("recursive", true);
        call("Files", "writeBase64File", options, chosen);
        assertArrayEquals(bytes, read(chosen));

        assertEquals("content://com.lornevik.capacitor.fileprovider/cache/logs/log.bin", call("Files", "writeBase64File", options, null).getJSONObject("data").getString("uri"));
        assertArrayEquals(bytes, read(new File(activity.getCacheDir(), "logs/log.bin")));

        // The path resolves to the cache folder's parent, so the call must fail before writing.
        options.put("path", "../escape.bin");
        assertEquals("path is outside of the directory", call("Files", "writeBase64File", options, null).getJSONObject("error").getString("message"));
        // Checks that nothing was written where the path would have led.
        assertFalse(new File(activity.getCacheDir().getParentFile(), "escape.bin").exists());
    }

    @Test
    public void shareFileHandsTheFileToTheChooserAndReportsTheChosenApp() throws Exception {
        // The plugin only passes the URI on, so no file has to exist.
        String path = "content://com.lornevik.capacitor.fileprovider/cache/notes.txt";
        host.post(new JSONObject().put("pluginId", "FileShare").put("methodName", "shareFile").put("options", new JSONObject().put("path", path)));
        host.nextReply(500);
        // The chooser was started for a result; its intent carries the send intent and the result
        // sender read below.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse(path), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // As the system chooser does: names the chosen app, then returns.
        IntentSender chosen = chooser.intent.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Sending the sender's intent with EXTRA_CHOSEN_COMPONENT is how the chosen app becomes
        // known; the activity result alone carries no data.
        chosen.sendIntent(activity, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("org.example.mail", "Compose")), null, null);
        // Lets the sent intent be delivered before the result arrives, keeping the system's order.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // activityType is the package of the chosen component.
        assertEquals("org.example.mail", host.nextReply(5000).getJSONObject("data").getString("activityType"));
    }

    @Test
    public void canShareAndEchoAnswer() throws Exception {
        // canShare needs no options and answers true.
        assertTrue(call("FileShare", "canShare", new JSONObject(), null).getJSONObject("data").getBoolean("value"));
        assertEquals("hi", call("FileShare", "echo", new JSONObject().put("value", "hi"), null).getJSONObject("data").getString("value"));
    }
}
