/*
 * Writes text or Base64 data to a file the user chooses through the ACTION_CREATE_DOCUMENT picker.
 * If the picker is cancelled, the data goes to the app cache directory instead. writeFile only
 * launches the picker; onSaveFileActivityResult then writes using the options stored on the same
 * call. writeBase64File first decodes into a cache file and stores its path on the call.
 * onSaveBinaryFileActivityResult then copies that file into the chosen document or, on cancel,
 * returns a FileProvider URI for it.
 */
package com.lornevik.capacitor.files;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import util.Defaults;

@CapacitorPlugin(name = "Files")
public class FilesPlugin extends Plugin {

    public static final String PATH_KEY = "path";
    public static final String DATA_KEY = "data";
    public static final String DIRECTORY_KEY = "directory";
    public static final String ENCODING_KEY = "encoding";
    public static final String RECURSIVE_KEY = "recursive";
    /**
     * Carries the cache file path from writeBase64File to onSaveBinaryFileActivityResult inside
     * the call data.
     */
    public static final String TEMPORARY_PATH_KEY = "temporarypath";

    /**
     * Both helpers supply a fallback through Defaults.orDefault. The String switches below depend
     * on getting a value back, because a switch on a null String throws NullPointerException.
     */
    private boolean getBooleanNonNullable(PluginCall call, String key, boolean defaultValue) {
        return Defaults.orDefault(call.getBoolean(key), defaultValue);
    }

    private String getStringNonNullable(PluginCall call, String key, String defaultValue) {
        return Defaults.orDefault(call.getString(key), defaultValue);
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symlinks, and appends a separator
     * so a sibling whose name shares the prefix is excluded. Example: with cache /data/app/cache
     * and path "../x", the canonical file is /data/app/x, which lacks the prefix /data/app/cache/,
     * so the result is false. /data/app/cache2/x also fails, and so does the directory itself. Any
     * IOException is treated as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException exception) {
            return false;
        }
    }

    @PluginMethod
    public void writeFile(PluginCall call) {
        String path = call.getString(PATH_KEY);

        // Only path is checked here. A missing data option is rejected only in the callback, after
        // the user has already gone through the picker.
        if (path == null) {
            call.reject("path missing");
            return;
        }

        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The MIME type is looked up from the path's extension, and MimeTypeMap returns null for
        // an unknown extension. The path itself is offered as the document title.
        var fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        intent.setType(fileMimeType);
        intent.putExtra(Intent.EXTRA_TITLE, path);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_CREATE_DOCUMENT);

        startActivityForResult(call, intent, "onSaveFileActivityResult");
    }

    @ActivityCallback
    public void onSaveFileActivityResult(PluginCall call, androidx.activity.result.ActivityResult result) {
        // The options given to writeFile are read again here from the same call object.
        String path = call.getString(PATH_KEY);
        String data = call.getString(DATA_KEY);
        String directory = getStringNonNullable(call, DIRECTORY_KEY, "Temporary");
        String encoding = getStringNonNullable(call, ENCODING_KEY, "utf8");
        boolean recursive = getBooleanNonNullable(call, RECURSIVE_KEY, false);

        if (path == null) {
            call.reject("path missing");
            return;
        }
        if (data == null) {
            call.reject("data missing");
            return;
        }

        // Every directory value, known or not, maps to the cache directory.
        File cacheDirectory = switch (directory) {
            case "Temporary" -> getContext().getCacheDir();
            default -> getContext().getCacheDir();
        };

        // An unrecognised encoding falls back to UTF-8.
        Charset charset = switch (encoding) {
            case "utf16" -> StandardCharsets.UTF_16;
            case "ascii" -> StandardCharsets.US_ASCII;
            case "utf8" -> StandardCharsets.UTF_8;
            default -> StandardCharsets.UTF_8;
        };

        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() == null) {
                call.reject("activity result returned with OK but did not have URI");
                return;
            }

            var uri = result.getData().getData();
            // Both the descriptor and the writer are closed by try-with-resources before the call
            // resolves. Any exception while opening or writing rejects the call instead.
            try (var fileDescriptor = this.getActivity().getContentResolver().openFileDescriptor(uri, "w")) {
                try (var writer = new OutputStreamWriter(new FileOutputStream(fileDescriptor.getFileDescriptor()), charset)) {
                    writer.write(data);
                }
            } catch (Exception exception) {
                call.reject("could not open stream to file", exception);
                return;
            }
            JSObject resultJSObject = new JSObject();
            resultJSObject.put("uri", uri);
            call.resolve(resultJSObject);
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            // Without a chosen document the file is written to the cache directory instead.
            var targetFile = new File(cacheDirectory, path);
            // This check runs before any directory is created, so a path that escapes the cache
            // never reaches mkdirs.
            if (!isInsideDirectory(cacheDirectory, targetFile)) {
                call.reject("path is outside of the directory");
                return;
            }
            var parentDirectory = targetFile.getParentFile();
            // Without recursive, a missing parent is not created, and the FileOutputStream below
            // then fails and rejects with the stream message.
            if (recursive && !parentDirectory.exists()) {
                var couldNotCreateDirectories = !parentDirectory.mkdirs();
                if (couldNotCreateDirectories) {
                    call.reject("could not recursively create directories");
                    return;
                }
            }

            try (var writer = new OutputStreamWriter(new FileOutputStream(targetFile), charset)) {
                writer.write(data);
            } catch (Exception exception) {
                call.reject("could not open stream to file", exception);
                return;
            }

            // The authority must match a FileProvider declared for the app whose configured paths
            // include the cache file.
            var resultURI = FileProvider.getUriForFile(this.getContext(), "com.lornevik.capacitor.fileprovider", targetFile);
            JSObject resultJSObject = new JSObject();
            resultJSObject.put("uri", resultURI);
            call.resolve(resultJSObject);
        } else {
            call.reject("activity result returned with unknown result code " + result.getResultCode());
        }
    }

    @PluginMethod
    public void writeBase64File(PluginCall call) {
        String path = call.getString(PATH_KEY);
        String data = call.getString(DATA_KEY);
        String directory = getStringNonNullable(call, DIRECTORY_KEY, "Temporary");
        // No encoding option is read, because the decoded bytes are written as they are.
        boolean recursive = getBooleanNonNullable(call, RECURSIVE_KEY, false);

        if (path == null) {
            call.reject("path missing");
            return;
        }
        if (data == null) {
            call.reject("data missing");
            return;
        }

        File cacheDirectory = switch (directory) {
            case "Temporary" -> getContext().getCacheDir();
            default -> getContext().getCacheDir();
        };

        // Unlike writeFile, the file is written to the cache before the picker opens, using the
        // same containment and directory checks.
        var targetFile = new File(cacheDirectory, path);
        if (!isInsideDirectory(cacheDirectory, targetFile)) {
            call.reject("path is outside of the directory");
            return;
        }
        var parentDirectory = targetFile.getParentFile();
        if (recursive && !parentDirectory.exists()) {
            var couldNotCreateDirectories = !parentDirectory.mkdirs();
            if (couldNotCreateDirectories) {
                call.reject("could not recursively create directories");
                return;
            }
        }

        try (var fileOutputStream = new FileOutputStream(targetFile)) {
            // Base64.decode throws IllegalArgumentException on malformed input. The catch below
            // handles it, rejecting with the same stream message.
            fileOutputStream.write(Base64.decode(data, Base64.DEFAULT));
        } catch (Exception exception) {
            call.reject("could not open stream to file", exception);
            return;
        }

        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        var fileMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        intent.setType(fileMimeType);
        intent.putExtra(Intent.EXTRA_TITLE, path);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setAction(Intent.ACTION_CREATE_DOCUMENT);

        // The decoded file is kept on disk; the activity result only needs its path.
        call.getData().put(DATA_KEY, "");
        // Uri.fromFile(...).getPath() gives the file's absolute path, which the callback opens
        // with FileInputStream.
        call.getData().put(TEMPORARY_PATH_KEY, Uri.fromFile(targetFile).getPath());

        startActivityForResult(call, intent, "onSaveBinaryFileActivityResult");
    }

    @ActivityCallback
    public void onSaveBinaryFileActivityResult(PluginCall call, androidx.activity.result.ActivityResult result) {
        // The path comes from the temporary key set by writeBase64File, not from the caller's path
        // option.
        String path = call.getString(TEMPORARY_PATH_KEY);

        if (path == null) {
            call.reject("path missing");
            return;
        }

        if (result.getResultCode() == Activity.RESULT_OK) {
            if (result.getData() == null) {
                call.reject("activity result returned with OK but did not have URI");
                return;
            }

            var uri = result.getData().getData();
            try (var fileDescriptor = this.getActivity().getContentResolver().openFileDescriptor(uri, "w")) {
                // The cache file is copied into the chosen document with FileChannel.transferTo,
                // from offset 0 for the file's full size. All three resources close before the
                // call resolves.
                try (var fileInputStream = new FileInputStream(path)) {
                    var stream = fileInputStream.getChannel();
                    try (var fileOutputStream = new FileOutputStream(fileDescriptor.getFileDescriptor())) {
                        stream.transferTo(0, stream.size(), fileOutputStream.getChannel());
                    }
                }
            } catch (Exception exception) {
                call.reject("could not open stream to file", exception);
                return;
            }

            JSObject resultJSObject = new JSObject();
            resultJSObject.put("uri", uri);
            call.resolve(resultJSObject);

        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            // On cancel nothing is copied. The caller instead receives a content URI for the cache
            // file written earlier.
            var resultURI = FileProvider.getUriForFile(this.getContext(), "com.lornevik.capacitor.fileprovider", new File(path));
            JSObject resultJSObject = new JSObject();
            resultJSObject.put("uri", resultURI);
            call.resolve(resultJSObject);
        } else {
            call.reject("activity result returned with unknown result code " + result.getResultCode());
        }
    }
}
