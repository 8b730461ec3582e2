/*
 * Lets JavaScript pick a single file through the system ACTION_GET_CONTENT picker and returns the
 * chosen content URI as a string. pickFile builds the intent, optionally narrowed by a mimeTypes
 * array, and starts it with the call. Capacitor routes the result by name to filePickerResult,
 * which resolves with the path, resolves an empty object on cancel, or rejects.
 */
package com.lornevik.capacitor.filepicker;

import android.app.Activity;
import android.content.Intent;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Logger;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.util.List;

import org.json.JSONException;

import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "FilePicker")
public class FilePickerPlugin extends Plugin {

    /**
     * Returns "" when the result has no intent, and the caller resolves that as path "". When the
     * intent has no data URI, it rejects and returns null, so the caller must not resolve the call
     * again.
     */
    private String createPickFilesResult(Intent data, PluginCall call) {
        if (data == null) return "";
        String uri = data.getData() == null ? null : data.getData().toString();
        if (uri == null) {
            call.reject("ERROR_PICK_FILE_FAILED");
        }

        return uri;
    }

    @ActivityCallback
    private void filePickerResult(PluginCall call, androidx.activity.result.ActivityResult result) {
        if (call == null) {
            return;
        }

        int resultCode = result.getResultCode();
        switch (resultCode) {
            case Activity.RESULT_OK:
                String path = createPickFilesResult(result.getData(), call);
                if (path == null) break; // rejected: the result holds no file
                JSObject response = new JSObject().put("path", path);
                call.resolve(response);
                break;
            // On cancel the call resolves with an empty object, so JavaScript tells it apart from
            // success by the missing path key.
            case Activity.RESULT_CANCELED:
                call.resolve(new JSObject());
                break;
            default:
                call.reject("ERROR_PICK_FILE_FAILED");
        }

    }

    private String[] parseTypesOption(JSArray typesOption) {
        if (typesOption == null) return null;
        String[] types = null;
        // If toList throws, typesList stays null and toArray throws NullPointerException, which
        // the outer catch logs. Non-String entries make toArray throw ArrayStoreException, which
        // is caught the same way. In both cases the method returns null.
        try {
            List<Object> typesList = null;
            try {
                typesList = typesOption.toList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            types = typesList.toArray(new String[0]);
        } catch (Exception e) {
            Logger.error("parseTypesOption failed.", e);
        }
        return types;
    }

    @PluginMethod
    public void pickFile(PluginCall call) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        if (call.getData() != null) {
            String[] types = parseTypesOption(call.getArray("mimeTypes", null));
            intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }

        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

        // The string must match the name of the @ActivityCallback method for the result to reach
        // it.
        startActivityForResult(call, intent, "filePickerResult");
    }
}
