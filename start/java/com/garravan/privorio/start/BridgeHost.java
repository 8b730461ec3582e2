package com.garravan.privorio.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.garravan.privorio.MainActivity;
import com.getcapacitor.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The host's part under Robolectric: starts MainActivity, and does what the web layer's
 * native-bridge.js does, posting plugin calls to the bridge's "androidBridge" message handler and
 * reading the replies that the bridge sends back through window.Capacitor.fromNative(...).
 * Needs the RecordingWebView shadow in the Robolectric config; a test holds it as a @Rule, which
 * ends the activity after the test. Gives the app a WorkManager of WorkManager's test support that
 * runs work at once (on a device the merged manifest sets it up).
 */
public class BridgeHost extends ExternalResource {

    private static final LinkedBlockingQueue<JSONObject> replies = new LinkedBlockingQueue<>();
    private static final String FROM_NATIVE = "window.Capacitor.fromNative(";

    /** Keeps every reply that the bridge sends to the web view. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            if (script.startsWith(FROM_NATIVE)) {
                try {
                    replies.add(new JSONObject(script.substring(FROM_NATIVE.length(), script.length() - 1)));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private ActivityController<MainActivity> controller;
    private int nextCallbackId;

    public MainActivity start() {
        return start(null);
    }

    /** Starts the activity with the given launch intent. */
    public MainActivity start(Intent intent) {
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        replies.clear();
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
        controller.pause().stop().destroy();
        controller = null;
    }

    /** Ends the activity and starts a new one, as after the app was closed. */
    public MainActivity restart(Intent intent) {
        stop();
        return start(intent);
    }

    /** Posts one call, as {"pluginId", "methodName", "options"}, and returns its callbackId. */
    public String post(JSONObject call) throws JSONException {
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
        do {
            shadowOf(Looper.getMainLooper()).idle();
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
     */
    private JSONObject nextReplyAnswering(JSONObject result, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            JSONObject reply = nextReply(100);
            if (reply != null) {
                return reply;
            }
            ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
            if (started != null) {
                Intent data = result == null || !result.has("data") ? null
                        : new Intent().setData(Uri.parse(result.optString("data")));
                int code = result == null ? Activity.RESULT_CANCELED : result.optInt("resultCode", Activity.RESULT_OK);
                shadowOf(activity()).receiveResult(started.intent, code, data);
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /**
     * Posts a call and gathers its replies: one for a plain call; for a kept-alive call, each reply
     * until none has come for quietMillis.
     */
    public List<JSONObject> call(JSONObject call, long timeoutMillis, long quietMillis) throws JSONException, InterruptedException {
        String callbackId = post(call);
        List<JSONObject> got = new ArrayList<>();
        long wait = timeoutMillis;
        JSONObject reply;
        while ((reply = nextReplyAnswering(call.optJSONObject("result"), wait)) != null) {
            if (!callbackId.equals(reply.optString("callbackId"))) {
                continue;
            }
            got.add(reply);
            if (!reply.optBoolean("save")) {
                break;
            }
            wait = quietMillis;
        }
        return got;
    }

    public List<JSONObject> call(String pluginId, String methodName, JSONObject options) throws JSONException, InterruptedException {
        return call(new JSONObject().put("pluginId", pluginId).put("methodName", methodName).put("options", options), 10000, 1000);
    }
}
