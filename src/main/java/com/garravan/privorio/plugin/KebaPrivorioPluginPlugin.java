/*
 * Bridges a Capacitor web layer to privorio devices. Each plugin method parses the call's JSON
 * with OptionsParser helpers, passes the results to one shared PrivorioFacade, and subscribes a
 * callback object built around the call. Parse failures are logged and rejected on the spot.
 * Imports and certificate installs open the document picker and continue in a named activity
 * callback that reads the picked bytes. Exports run the other way, through FileSaveCallback and a
 * create-document picker. startBrowsing keeps its call alive for repeated results, and load()
 * initialises the facade and registers lifecycle handling for the UDP connection and BLE executor.
 */
package com.garravan.privorio.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import androidx.activity.result.ActivityResult;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.getcapacitor.JSObject;
import com.getcapacitor.PermissionState;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;
import com.garravan.privorio.plugin.infrastructure.ble.BleTaskExecutor;
import com.garravan.privorio.plugin.model.apibodies.ConfigurationsBody;
import com.garravan.privorio.plugin.model.apibodies.ExternalMeterConnectionTestBody;
import com.garravan.privorio.plugin.model.options.ConfigurationType;
import com.garravan.privorio.plugin.model.options.DefaultOptions;
import com.garravan.privorio.plugin.model.options.EnrollmentConfigurationOptions;
import com.garravan.privorio.plugin.model.options.FilterOptions;
import com.garravan.privorio.plugin.model.options.InstallerSettingType;
import com.garravan.privorio.plugin.model.options.MvaRecordType;
import com.garravan.privorio.plugin.model.options.NetworkInterfaceType;
import com.garravan.privorio.plugin.model.options.SessionsOptions;
import com.garravan.privorio.plugin.model.options.UpdateLanguageOptions;
import com.garravan.privorio.plugin.model.options.UpdateOptions;
import com.garravan.privorio.plugin.model.options.PrivorioListOptions;
import com.garravan.privorio.plugin.model.options.PrivorioOptions;
import com.garravan.privorio.plugin.model.responses.FileResponse;
import com.garravan.privorio.plugin.model.responses.KnownWallboxesResponse;
import com.garravan.privorio.plugin.model.responses.RfidTokenResponse;
import com.garravan.privorio.plugin.model.responses.UpdateResponse;
import com.garravan.privorio.plugin.model.privorio.CertificateVerificationMode;
import com.garravan.privorio.plugin.model.privorio.CommunicationChannel;
import com.garravan.privorio.plugin.model.privorio.PrivorioInfoP40;
import com.garravan.privorio.plugin.services.cache.CachedPrivorio;

import callbacks.ListResponseCallback;
import callbacks.ResponseCallback;
import callbacks.ResponseCallbackWithData;
import errors.BleError;
import errors.WallboxException;
import handlers.RxErrorHandler;
import logging.PluginLogger;
import observers.ResultObserver;
import parsing.OptionsParser;
import app.store.StoreException;
import udp.UdpConnectionHandler;
import util.ErrorRegistry;
import app.errors.FileBytesReader;
import app.privorio.PrivorioFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import org.json.JSONException;

import static parsing.OptionsParser.parseCachedWallbox;
import static parsing.OptionsParser.parseConfigKeys;
import static parsing.OptionsParser.parseConfigurationKey;
import static parsing.OptionsParser.parseConfigurationType;
import static parsing.OptionsParser.parseConfigurationsBody;
import static parsing.OptionsParser.parseCurrentLimit;
import static parsing.OptionsParser.parseCurrentPassword;
import static parsing.OptionsParser.parseDefaultOptions;
import static parsing.OptionsParser.parseEnrollmentConfiguration;
import static parsing.OptionsParser.parseFilterOptions;
import static parsing.OptionsParser.parseFlag;
import static parsing.OptionsParser.parseInstallerSettingType;
import static parsing.OptionsParser.parseMeterTestBody;
import static parsing.OptionsParser.parseMvaRecordType;
import static parsing.OptionsParser.parseNetworkInterfaceType;
import static parsing.OptionsParser.parseNewPassword;
import static parsing.OptionsParser.parsePassword;
import static parsing.OptionsParser.parseResetCode;
import static parsing.OptionsParser.parseRfidToken;
import static parsing.OptionsParser.parseSessionsOptions;
import static parsing.OptionsParser.parseTokenId;
import static parsing.OptionsParser.parseUpdateLanguageOptions;
import static parsing.OptionsParser.parseUpdateResponse;
import static parsing.OptionsParser.parseUsername;
import static parsing.OptionsParser.parseWallboxId;
import static parsing.OptionsParser.parseWallboxInfoP40;
import static parsing.OptionsParser.parseWallboxListOptions;
import static parsing.OptionsParser.parseWallboxOptions;
import static parsing.OptionsParser.toJsObject;

/**
 * Declares two permission groups under separate aliases: the older one pairs both location
 * permissions with BLUETOOTH, and the newer one holds BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
 * getBlePermissionAlias picks one by SDK level, so the state check and the request both use only
 * the group that applies to the running Android version. The InlinedApi suppression covers
 * referencing the newer constants in code that also runs on older levels.
 */
@CapacitorPlugin(
        name = "KebaPrivorioPlugin",
        permissions = {
                @Permission(
                        strings = {
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.BLUETOOTH
                        }, alias = "bluetooth-old"
                ),
                @Permission(
                        strings = {
                                android.Manifest.permission.BLUETOOTH_SCAN,
                                android.Manifest.permission.BLUETOOTH_CONNECT
                        }, alias = "bluetooth-new"
                )
        }
)
@SuppressLint("InlinedApi")
public class KebaPrivorioPluginPlugin extends Plugin implements LifecycleEventObserver {

    // Key under which startSaveFileIntent stores the exported bytes in the call data and
    // onSaveFileActivityResult reads them back. The picker round trip carries the bytes only
    // through this saved call, so both sides must use the same key.
    public static final String FILE_KEY = "file";
    // Rejection text used only when the web certificate picker is cancelled; the other picker
    // callbacks resolve with no data on cancel instead.
    public static final String PROCESS_CANCELED_BY_USER_MESSAGE = "cancelled-by-user";
    // Rejection text for any picker result code that is neither RESULT_OK nor RESULT_CANCELED.
    public static final String PROCESS_CANCELED_BY_ERROR_MESSAGE = "cancelled-by-error";
    // Given to call.unimplemented by the RFID token add, edit, export and remove methods when the
    // parsed channel is UDP. Those checks run after parsing, so malformed input still rejects
    // first.
    public static final String NOT_AVAILABLE_VIA_UDP_MESSAGE = "Not available via UDP.";
    // Logger tag taken from the runtime class name, also used by the inner FileSaveCallback.
    private final String TAG = getClass().getSimpleName();
    // Single facade shared by every plugin method and activity callback of this instance; load()
    // calls initialize on it with the bridge context before lifecycle handling is registered.
    private final PrivorioFacade implementation = new PrivorioFacade();

    // Returns the alias of the permission group for the running SDK: API 31 (S) or newer gets the
    // scan/connect group, and anything older gets the location plus BLUETOOTH group. For example,
    // a device on API 30 yields the old alias. needsPermission and startBrowsing both call this,
    // so the group checked always equals the group requested.
    private String getBlePermissionAlias() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? "bluetooth-new" : "bluetooth-old";
    }

    // Reads the whole picked document for the picker callbacks. It first takes a persistable grant
    // on the result URI using only the read and write grant bits from the result intent's flags,
    // then hands the URI to FileBytesReader. An IOException or runtime failure propagates to the
    // calling callback, which rejects the call with its message.
    @SuppressLint("WrongConstant")
    private byte[] getFileBytes(PluginCall call, ActivityResult result) throws IOException {
        Uri fileUri = call.getData() != null ? result.getData().getData() : null;
        // Masks the result flags down to the two grant bits. For example, flags carrying
        // FLAG_GRANT_READ_URI_PERMISSION plus unrelated bits leave modeFlags equal to the read
        // grant alone, which is the form takePersistableUriPermission accepts.
        int modeFlags =
                result.getData().getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // Persisting happens before reading, so a failure to take the grant throws before any
        // bytes are read.
        getActivity().getContentResolver().takePersistableUriPermission(fileUri, modeFlags);
        return FileBytesReader.readBytes(fileUri, getContext());
    }

    // Only BLE is permission-gated: for any other channel value, including null, this returns
    // false without checking state. For BLE it returns true unless the alias for the current SDK
    // is GRANTED, so a denied state and a not-yet-asked state both count as needing permission.
    private boolean needsPermission(CommunicationChannel channel) {
        return channel == CommunicationChannel.BLE && getPermissionState(getBlePermissionAlias()) != PermissionState.GRANTED;
    }

    // Runs after the permission dialog requested in startBrowsing. It re-reads the permission
    // state rather than trusting the dialog outcome. On grant it re-enters startBrowsing with the
    // same call, whose channel is still BLE and now passes the check; on refusal it rejects with
    // the BLE unauthorized error message.
    @PermissionCallback
    private void onBlePermissionCallback(PluginCall call) {
        if (needsPermission(CommunicationChannel.BLE)) {
            call.reject(new BleError(BleError.ErrorCode.BLE_UNAUTHORIZED).getMessage());
        } else {
            startBrowsing(call);
        }
    }

    // Opens the system document picker for one openable file of the given MIME type, starting at
    // pickerInitialUri. Capacitor saves the call with the request and later passes it, with the
    // ActivityResult, to the method named by callbackName. That string must therefore match an
    // @ActivityCallback method here exactly.
    private void requestFileReadPermission(PluginCall call, Uri pickerInitialUri, String type, String callbackName) {
        Intent filePickerIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        filePickerIntent.setType(type);
        filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        filePickerIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri);
        startActivityForResult(call, filePickerIntent, callbackName);
    }

    // Both the connection options and the token are parsed before the channel check, so bad input
    // is rejected even for UDP. A UDP channel ends with call.unimplemented and the facade is never
    // called; otherwise the result goes to ResponseCallbackWithData. Only JSONException is caught
    // here.
    @PluginMethod
    public void addRfidToken(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            RfidTokenResponse rfidTokenResponse = parseRfidToken(call.getData());

            if (options.getChannel() == CommunicationChannel.UDP) {
                call.unimplemented(NOT_AVAILABLE_VIA_UDP_MESSAGE);
                return;
            }
            implementation.addRfidToken(options, rfidTokenResponse).subscribe(new ResponseCallbackWithData(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Stores the parsed privorio in the local cache synchronously and resolves at once with no
    // data, without contacting the device. Parse errors and store failures are both logged and
    // rejected with their message.
    @PluginMethod
    public void cacheKnownPrivorio(PluginCall call) {
        try {
            CachedPrivorio privorio = parseCachedWallbox(call.getData());
            implementation.cachePrivorio(privorio);
            call.resolve();
        } catch (JSONException | StoreException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // All four inputs are parsed before the facade is called, so a JSONException from any of them
    // rejects before anything is sent. After that, this method does not resolve the call itself;
    // it is left to the subscribed ResponseCallback.
    @PluginMethod
    public void changePassword(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            String username = parseUsername(call.getData());
            String currentPassword = parseCurrentPassword(call.getData());
            String newPassword = parseNewPassword(call.getData());
            implementation.changePassword(options,username,currentPassword,newPassword)
                    .subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }


    // Parses the privorio id, the connection options and the "available" flag, then asks the
    // facade to set availability. This is the only method here that catches WallboxException; it
    // maps it to call.unavailable rather than reject, and does not log it.
    @PluginMethod
    public void changePrivorioAvailability(PluginCall call) {
        try {
            String uniquePrivorioId = parseWallboxId(call.getData());
            DefaultOptions options = parseDefaultOptions(call.getData());
            boolean available = parseFlag(call.getData(), "available");
            implementation.setAvailability(options, uniquePrivorioId, available).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        } catch (WallboxException e) {
            call.unavailable(e.getLocalizedMessage());
        }
    }

    // Mirrors addRfidToken, with the same UDP gate after parsing, but calls updateRfidToken on the
    // facade.
    @PluginMethod
    public void editRfidToken(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            RfidTokenResponse rfidTokenResponse = parseRfidToken(call.getData());

            if (options.getChannel() == CommunicationChannel.UDP) {
                call.unimplemented(NOT_AVAILABLE_VIA_UDP_MESSAGE);
                return;
            }
            implementation.updateRfidToken(options, rfidTokenResponse).subscribe(new ResponseCallbackWithData(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Export flow: the facade result goes to FileSaveCallback, which on success opens a
    // create-document picker. The call is therefore not settled when the export finishes, but only
    // in onSaveFileActivityResult after the user has chosen where to write the file or has
    // cancelled.
    @PluginMethod
    public void exportDiagnostics(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());

            implementation.exportDiagnostics(options)
                    .subscribe(new FileSaveCallback(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Same export flow as exportDiagnostics; the parsed MvaRecordType selects which record set the
    // facade exports.
    @PluginMethod
    public void exportMvaRecords(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            MvaRecordType recordType = parseMvaRecordType(call.getData());

            implementation.exportMva(options, recordType)
                    .subscribe(new FileSaveCallback(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Export flow like exportDiagnostics, but with the UDP gate of the other RFID token methods
    // checked before the facade is called.
    @PluginMethod
    public void exportRfidTokens(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());

            if (options.getChannel() == CommunicationChannel.UDP) {
                call.unimplemented(NOT_AVAILABLE_VIA_UDP_MESSAGE);
                return;
            }

            implementation.exportRfidTokens(options)
                    .subscribe(new FileSaveCallback(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Security log export through the same FileSaveCallback and save-picker round trip as the
    // other exports.
    @PluginMethod
    public void exportSecurityLogs(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.exportSecurityLogs(options)
                    .subscribe(new FileSaveCallback(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Takes the same inputs as login but calls the facade's freshLogin; parse failures are handled
    // identically.
    @PluginMethod
    public void freshLogin(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            String username = parseUsername(call.getData());
            String password = parsePassword(call.getData());
            implementation.freshLogin(options,username,password).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Catches every Exception rather than only JSONException, so a failure while parsing the
    // network interface type, or any synchronous throw from the facade call, is logged and
    // rejected.
    @PluginMethod
    public void hasNetworkModule(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            NetworkInterfaceType networkInterfaceType = parseNetworkInterfaceType(call.getData());
            implementation.hasNetworkModule(options, networkInterfaceType)
                    .subscribe(new ResponseCallbackWithData(call));
        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }


    // Answers from the local token cache without contacting a privorio and resolves
    // {hasCredentials: boolean}.
    @PluginMethod
    public void hasRestApiCredentials(PluginCall call) {
        try {
            String uniquePrivorioId = parseWallboxId(call.getData());

            boolean hasRestApiCredentials = implementation.hasCachedTokens(uniquePrivorioId);

            JSObject result = new JSObject();
            result.put("hasCredentials", hasRestApiCredentials);

            call.resolve(result);
        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Only launches the CSV picker. The connection options are parsed later in
    // onPickRfidFileActivityResult from the saved call, so malformed options are reported only
    // after the user has picked a file. Unlike the other RFID token writes, no UDP check is made
    // on this path.
    @PluginMethod
    public void importRfidTokens(PluginCall call) {
        // Starting-location hint for the picker; the user can still browse elsewhere. The same
        // literal is repeated in each picker method, so changing one leaves the others as they
        // are.
        Uri folderInitialUri =
                Uri.parse(
                        "content://com.android.providers.downloads.documents/document/raw%3A%2Fstorage%2Femulated%2F0%2FDownload");

        requestFileReadPermission(call, folderInitialUri, "text/comma-separated-values", "onPickRfidFileActivityResult");
    }


    // Launches a PEM-file picker; onCentralCertificateActivityResult reads the chosen file and
    // installs it without any password.
    @PluginMethod
    public void installCentralCertificate(PluginCall call) {
        Uri folderInitialUri =
                Uri.parse(
                        "content://com.android.providers.downloads.documents/document/raw%3A%2Fstorage%2Femulated%2F0%2FDownload");

        requestFileReadPermission(call, folderInitialUri, "application/x-pem-file", "onCentralCertificateActivityResult");
    }

    // PKCS#12 picker. In onOcppCertificateActivityResult the password is read from the call data
    // with parsePassword, after the file has been picked.
    @PluginMethod
    public void installOcppCertificate(PluginCall call) {
        Uri folderInitialUri =
                Uri.parse(
                        "content://com.android.providers.downloads.documents/document/raw%3A%2Fstorage%2Femulated%2F0%2FDownload");

        requestFileReadPermission(call, folderInitialUri,"application/x-pkcs12", "onOcppCertificateActivityResult");
    }

    // Launches a PKCS#12 picker like installOcppCertificate; onWebCertificateActivityResult reads
    // the password from the saved call data after a file is picked.
    @PluginMethod
    public void installWebCertificate(PluginCall call) {
        Uri folderInitialUri =
                Uri.parse(
                        "content://com.android.providers.downloads.documents/document/raw%3A%2Fstorage%2Femulated%2F0%2FDownload");

        requestFileReadPermission(call, folderInitialUri, "application/x-pkcs12","onWebCertificateActivityResult");
    }

    // Parses only the connection options, which carry the channel, and hands them to the facade.
    // Every Exception, not only JSONException, is logged and rejected.
    @PluginMethod
    public void isCommunicationChannelAvailable(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.isCommunicationChannelAvailable(options).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Runs when Capacitor loads the plugin. The error registry is initialised first, then the
    // facade gets the bridge context, and only then does this plugin subscribe to the activity
    // lifecycle.
    @Override
    public void load() {
        super.load();
        ErrorRegistry.init();
        Context context = bridge.getContext();
        implementation.initialize(context);
        // AndroidX brings a newly added observer up to the current lifecycle state. If the
        // activity is already created, this dispatches ON_CREATE at once and BleTaskExecutor.start
        // runs during load.
        getActivity().getLifecycle().addObserver(this);

        RxErrorHandler.install(throwable -> {});
    }

    // Parses the configuration keys to lock as a string array and passes them with the connection
    // options to lockSettings; every exception is rejected.
    @PluginMethod
    public void lockInstallerSettings(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            String[] configKeys = parseConfigKeys(call.getData());
            implementation.lockSettings(options,configKeys).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Parses username and password along with the connection options and calls the facade's login;
    // only JSONException is caught.
    @PluginMethod
    public void login(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            String username = parseUsername(call.getData());
            String password = parsePassword(call.getData());
            implementation.login(options,username,password).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }


    // Ends the session for the given connection options through the facade's logout.
    @PluginMethod
    public void logout(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.logout(options).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Same shape as logout, but calls logoutAll on the facade.
    @PluginMethod
    public void logoutAll(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.logoutAll(options).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // On RESULT_OK the picked PEM bytes are read first, and the options are then parsed from the
    // saved call's data, so both come from the original installCentralCertificate request.
    // RESULT_CANCELED resolves with no data, so a cancelled pick is not an error to the caller;
    // any other code rejects with the error message. Exceptions here are rejected without logging.
    @ActivityCallback
    public void onCentralCertificateActivityResult(PluginCall call, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {

                    try {
                        byte[] cert = getFileBytes(call,result);
                        DefaultOptions options = parseDefaultOptions(call.getData());
                        implementation.installCentralSystemCertificate(options,cert).subscribe(new ResponseCallback(call));

                    } catch (Exception e) {
                        call.reject(e.getLocalizedMessage());
                    }
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            call.resolve();
        } else {
            call.reject(PROCESS_CANCELED_BY_ERROR_MESSAGE);
        }
    }

    // Reached after startBrowsing's error path asked the user to switch Bluetooth on. On RESULT_OK
    // browsing is started again with the same call; for any other result code only the numeric
    // code is logged.
    @ActivityCallback
    public void onEnableBluetoothActivityResult(PluginCall call, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            startBrowsing(call);
        } else {
            PluginLogger.forTag(TAG).error(String.valueOf(result.getResultCode()));
        }
    }

    // Same result handling as the central certificate callback. The password for the uploaded key
    // comes from the password field of the original call data.
    @ActivityCallback
    public void onOcppCertificateActivityResult(PluginCall call, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {

                    try {
                        byte[] cert = getFileBytes(call,result);
                        DefaultOptions options = parseDefaultOptions(call.getData());
                        String password = parsePassword(call.getData());
                        implementation.installOcppServerCertificate(options,password,cert).subscribe(new ResponseCallback(call));

                    } catch (Exception e) {
                        call.reject(e.getLocalizedMessage());
                    }
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            call.resolve();
        } else {
            call.reject(PROCESS_CANCELED_BY_ERROR_MESSAGE);
        }

    }

    // Same result handling as the central certificate callback: on RESULT_OK the CSV bytes are
    // read, the options are parsed from the saved call, and the bytes are passed to
    // importRfidTokens. Cancel resolves and other codes reject.
    @ActivityCallback
    public void onPickRfidFileActivityResult(PluginCall call, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {

                    try {
                        byte[] rfidFile = getFileBytes(call,result);
                        DefaultOptions options = parseDefaultOptions(call.getData());
                        implementation.importRfidTokens(options,rfidFile).subscribe(new ResponseCallback(call));

                    } catch (Exception e) {
                        call.reject(e.getLocalizedMessage());
                    }

        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            call.resolve();
        } else {
            call.reject(PROCESS_CANCELED_BY_ERROR_MESSAGE);
        }
    }

    // Writes the exported bytes into the document the user created. On RESULT_OK it opens the
    // chosen URI for writing, writes the byte array stored under FILE_KEY, and resolves with
    // {path: uri}. An IOException rejects and returns, so the call is never settled twice. Cancel
    // resolves with no data, and other codes reject.
    @ActivityCallback
    public void onSaveFileActivityResult(PluginCall call, ActivityResult result) throws IOException, JSONException {

        if (result.getResultCode() == Activity.RESULT_OK) {
            if (call.getData() != null) {
                Uri fileUri = result.getData().getData();
                try (ParcelFileDescriptor pfd =
                        getActivity().getContentResolver().openFileDescriptor(fileUri, "w")) {
                    // The cast holds because startSaveFileIntent put a byte array under FILE_KEY
                    // on this same call before launching the picker.
                    byte[] fileBytes = (byte[]) call.getData().get(FILE_KEY);
                    // The stream wraps the descriptor owned by pfd and is closed explicitly; the
                    // descriptor itself is closed by the try-with-resources.
                    FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                    fileOutputStream.write(fileBytes);
                    fileOutputStream.close();
                } catch (IOException e) {
                    call.reject(e.getLocalizedMessage());
                    return;
                }
                JSObject ret = new JSObject();
                // The resolved path is the content URI chosen in the picker, not a filesystem
                // path.
                ret.put("path", fileUri);
                call.resolve(ret);
            }
        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            call.resolve();
        } else {
            call.reject(PROCESS_CANCELED_BY_ERROR_MESSAGE);
        }
    }

    // ON_PAUSE closes the UDP connection every time the host activity pauses, which includes
    // launching the document picker or the Bluetooth enable prompt. ON_CREATE starts the BLE task
    // executor and ON_DESTROY stops it; all other events are ignored.
    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            UdpConnectionHandler.closeConnection();
        } else if(event == Lifecycle.Event.ON_CREATE) {
            BleTaskExecutor.start();
        } else if(event == Lifecycle.Event.ON_DESTROY) {
            BleTaskExecutor.stop();
        }
    }

    // Same read-then-parse order as the OCPP callback, passing password and bytes to
    // importWebuiCertificate. Unlike the other picker callbacks, a cancelled pick rejects with the
    // cancelled-by-user message instead of resolving.
    @ActivityCallback
    public void onWebCertificateActivityResult(PluginCall call, ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {

                    try {
                        byte[] cert = getFileBytes(call,result);
                        DefaultOptions options = parseDefaultOptions(call.getData());
                        String password = parsePassword(call.getData());
                        implementation.importWebuiCertificate(options,password,cert).subscribe(new ResponseCallback(call));

                    } catch (Exception e) {
                        call.reject(e.getLocalizedMessage());
                    }

        } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
            call.reject(PROCESS_CANCELED_BY_USER_MESSAGE);
        } else {
            call.reject(PROCESS_CANCELED_BY_ERROR_MESSAGE);
        }
    }

    // JSONException is logged and rejected. Any other exception is rethrown wrapped in
    // RuntimeException, so it leaves this method rather than being turned into a rejection.
    @PluginMethod
    public void performFactoryReset(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.factoryReset(options).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Same exception split as performFactoryReset, calling reboot on the facade.
    @PluginMethod
    public void performSystemReboot(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.reboot(options).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Asks the facade to synchronise the system time. Unlike the reset and reboot methods, every
    // exception is logged and rejected.
    @PluginMethod
    public void performTimeSync(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.syncSystemTime(options).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // The language options are optional: when the call data has no "updateOptions" key, a default
    // UpdateLanguageOptions is used. For example, data holding only connection fields still
    // triggers checkForUpdates, with default language settings.
    @PluginMethod
    public void performUpdateInformationCheck(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            UpdateLanguageOptions updateLanguageOptions;
            if(call.getData().has("updateOptions")) {
                updateLanguageOptions = parseUpdateLanguageOptions(call.getData());
            } else {
                updateLanguageOptions = new UpdateLanguageOptions();
            }
            implementation.checkForUpdates(options,updateLanguageOptions).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Probes the privorio over REST with SECURE certificate verification, whatever channel and mode
    // the caller supplied. Only address, port and serial number are kept from the input options.
    @PluginMethod
    public void predictBestCertificateVerificationMode(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            options = new DefaultOptions(options.getAddress(),
                    options.getPort(),
                    options.getSerialNumber(),
                    CommunicationChannel.REST.getValue(),
                    "",
                    CertificateVerificationMode.SECURE.name());
            implementation.predictBestCertificateVerificationMode(options).subscribe(new ResponseCallbackWithData(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Calls prepareUpload on the facade. Uploading, status reading and execution of an offline
    // update are separate entry points: uploadOfflineUpdate, readOfflineUpdateStatus and
    // startOfflineUpdate.
    @PluginMethod
    public void prepareOfflineUpdate(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.prepareUpload(options).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Resolves through ResponseCallbackWithData with whatever getPortalUpdateInfo emits for the
    // connection options; every exception rejects.
    @PluginMethod
    public void readCachedUpdateInformation(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getPortalUpdateInfo(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Lists certificates through listCertificates; only JSONException is caught.
    @PluginMethod
    public void readCertificates(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.listCertificates(options).subscribe(new ResponseCallbackWithData(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads one configuration entry, selected by the parsed ConfigurationType and key.
    @PluginMethod
    public void readConfiguration(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            ConfigurationType configurationType = parseConfigurationType(call.getData());
            String key = parseConfigurationKey(call.getData());
            implementation.readConfiguration(options,configurationType,key).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Fetches the enrollment state. A JSONException is rejected, while other exceptions are
    // rethrown wrapped in RuntimeException.
    @PluginMethod
    public void readEnrollmentStatus(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.fetchEnrollment(options).subscribe(new ResponseCallbackWithData(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Reads the external meter provider list; all exceptions reject.
    @PluginMethod
    public void readExternalMeterProviders(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getExternalMeterProviders(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads the installer mode state through ResponseCallbackWithData.
    @PluginMethod
    public void readInstallerModeState(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getInstallerModeState(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // The parsed InstallerSettingType selects which installer setting values fetchInstallerSetting
    // returns.
    @PluginMethod
    public void readInstallerSettingValues(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            InstallerSettingType installerSettingType = parseInstallerSettingType(call.getData());
            implementation.fetchInstallerSetting(options,installerSettingType).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // An exception from the cache propagates out of the method instead of rejecting the call.
    @PluginMethod
    public void readKnownWallboxes(PluginCall call) {
        KnownWallboxesResponse result = implementation.getCachedWallboxes();
        call.resolve(OptionsParser.toJsObject(result));
    }

    // Counterpart of lockInstallerSettings, reading the locked settings through getLockedSettings.
    @PluginMethod
    public void readLockedInstallerSettings(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getLockedSettings(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Uses the same MvaRecordType parsing as the MVA export and synchronise methods to read the
    // synchronisation status of one record set.
    @PluginMethod
    public void readMvaSynchronizationStatus(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            MvaRecordType recordType = parseMvaRecordType(call.getData());

            implementation.getSynchronizationStatus(options, recordType)
                    .subscribe(new ResponseCallbackWithData(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Lists MVA entries through listMvas; only JSONException is caught.
    @PluginMethod
    public void readMvaWallboxes(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.listMvas(options).subscribe(new ResponseCallbackWithData(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Fetches the network interfaces; every exception rejects.
    @PluginMethod
    public void readNetworkInterfaces(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.fetchNetworkInterfaces(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads the OCPP status for the connection options; every exception rejects.
    @PluginMethod
    public void readOcppStatus(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getOcppStatus(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads the offline update upload status through getUploadStatus; only JSONException is
    // caught.
    @PluginMethod
    public void readOfflineUpdateStatus(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getUploadStatus(options).subscribe(new ResponseCallbackWithData(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads the online update status through the facade's checkUpdate, a different facade method
    // from the checkForUpdates used by performUpdateInformationCheck.
    @PluginMethod
    public void readOnlineUpdateStatus(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.checkUpdate(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads the PV status through getPvStatus.
    @PluginMethod
    public void readPVStatus(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getPvStatus(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads the power configuration; writePowerConfiguration is the matching write.
    @PluginMethod
    public void readPowerConfiguration(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getPowerConfiguration(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());

        }
    }

    // Reads the REST API serial number for the connection options.
    @PluginMethod
    public void readRestApiSerialNumber(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.readRestApiSerialNumber(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads the REST API version for the connection options.
    @PluginMethod
    public void readRestApiVersion(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.readRestApiVersion(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads tokens with the parsed filter options. Unlike the token write and export methods,
    // there is no UDP gate here.
    @PluginMethod
    public void readRfidTokens(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            FilterOptions filterOptions = parseFilterOptions(call.getData());

            implementation.readRfidTokens(options, filterOptions)
                    .subscribe(new ResponseCallbackWithData(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Parses SessionsOptions next to the connection options and fetches sessions with them.
    @PluginMethod
    public void readSessions(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            SessionsOptions sessionsOptions = parseSessionsOptions(call.getData());

            implementation.fetchSessions(options, sessionsOptions).subscribe(new ResponseCallbackWithData(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Fetches status through fetchPrivorioStatus. Only JSONException is caught, unlike the P40
    // variant below.
    @PluginMethod
    public void readPrivorioInfo(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.fetchPrivorioStatus(options).subscribe(new ResponseCallbackWithData(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // P40 variant of readPrivorioInfo using getPrivorioInfoP40; every exception rejects.
    @PluginMethod
    public void readPrivorioInfoP40(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getPrivorioInfoP40(options).subscribe(new ResponseCallbackWithData(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Fetches a merged list through fetchMergedPrivorioList. It is the only method here that
    // subscribes ListResponseCallback.
    @PluginMethod
    public void readPrivorioList(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            FilterOptions filterOptions = parseFilterOptions(call.getData());

            implementation.fetchMergedPrivorioList(options, filterOptions).subscribe(new ListResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Reads certificate info through getCertificateInfo, but subscribes ResponseCallback rather
    // than ResponseCallbackWithData.
    @PluginMethod
    public void readWebCertificates(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.getCertificateInfo(options).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // A missing privorio id is rejected with "Invalid parameter" before the store is touched. A
    // store failure rejects with the StoreException attached as the cause.
    @PluginMethod
    public void removeKnownPrivorio(PluginCall call) {
        // parseWallboxId throws no checked exception, which is why it can sit outside any try
        // block here.
        String uniquePrivorioId = parseWallboxId(call.getData());

        if (uniquePrivorioId == null) {
            call.reject("Invalid parameter");
            return;
        }

        try {
            implementation.removeCachedPrivorio(uniquePrivorioId);
            call.resolve();
        } catch (StoreException e) {
            call.reject("Could not remove Privorio from cache.", e);
        }
    }

    // Parses the token id, then applies the same UDP gate as the other token writes before calling
    // deleteRfidToken.
    @PluginMethod
    public void removeRfidToken(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            String rfidToken = parseTokenId(call.getData());
            if (options.getChannel() == CommunicationChannel.UDP) {
                call.unimplemented(NOT_AVAILABLE_VIA_UDP_MESSAGE);
                return;
            }
            implementation.deleteRfidToken(options,rfidToken).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Parses an UpdateResponse from the call data and hands it, with the connection options, to
    // applyUpdate.
    @PluginMethod
    public void requestOnlineUpdate(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            UpdateResponse updateResponse = parseUpdateResponse(call.getData());
            implementation.applyUpdate(options,updateResponse).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Like changePassword, but a reset code stands in for the current password; every exception
    // rejects.
    @PluginMethod
    public void resetPassword(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            String username = parseUsername(call.getData());
            String resetCode = parseResetCode(call.getData());
            String newPassword = parseNewPassword(call.getData());
            implementation.resetPassword(options,username,resetCode,newPassword)
                    .subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Discovery with a kept-alive callback; the channel comes from the call's "channel" value. BLE
    // without permission diverts to a permission request that returns through
    // onBlePermissionCallback. Otherwise the facade's sendRequest receives two lambdas: one
    // resolves the call with each device list, and one handles errors.
    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    public void startBrowsing(PluginCall call) {
        // Keep-alive lets the same call be resolved once per device list. It also keeps the call
        // usable when the permission or enable-Bluetooth callbacks re-enter this method with it.
        call.setKeepAlive(true);

        String channelString = call.getString("channel");
        CommunicationChannel channel = CommunicationChannel.fromValue(channelString);

        if (needsPermission(channel)) {
            requestPermissionForAlias(getBlePermissionAlias(), call, "onBlePermissionCallback");
        } else {
            implementation.sendRequest(channel,
                    deviceList -> call.resolve(toJsObject(deviceList)),
                    e -> {
                        PluginLogger.forTag(TAG).error(e);
                        // Errors are matched by message text: a fresh BLE_POWERED_OFF BleError
                        // supplies the expected message. Any error whose message equals it,
                        // whatever its type, launches the enable-Bluetooth prompt.
                        if (Objects.equals(e.getMessage(), new BleError(BleError.ErrorCode.BLE_POWERED_OFF).getMessage())) {
                            startActivityForResult(call, new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), "onEnableBluetoothActivityResult");
                        }
                        // Every error path rejects with the message and then releases the
                        // kept-alive call from the bridge, including the powered-off case after
                        // the prompt is launched.
                        call.reject(e.getMessage());
                        bridge.releaseCall(call);
                    });
        }
    }

    // Parses the current limit as an Integer and passes it, with the options, to
    // startChargingSessionBoost.
    @PluginMethod
    public void startChargingSessionBoost(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            Integer maxCurrent = parseCurrentLimit(call.getData());

            implementation.startChargingSessionBoost(options,maxCurrent).subscribe(new ResponseCallback(call));
        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Starts enrollment with only the connection options. JSONException is rejected; other
    // exceptions are rethrown wrapped.
    @PluginMethod
    public void startEnrollment(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.startEnrollment(options).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Like startEnrollment, but passes the parsed EnrollmentConfigurationOptions to the facade.
    @PluginMethod
    public void startEnrollmentWithConfiguration(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            EnrollmentConfigurationOptions enrollmentConfigurationOptions = parseEnrollmentConfiguration(call.getData());
            implementation.startEnrollmentWithConfiguration(options,enrollmentConfigurationOptions).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // P40 variant using the same parsed enrollment configuration and the same exception split.
    @PluginMethod
    public void startEnrollmentWithConfigurationP40(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            EnrollmentConfigurationOptions enrollmentConfigurationOptions = parseEnrollmentConfiguration(call.getData());
            implementation.startEnrollmentWithConfigurationP40(options,enrollmentConfigurationOptions).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Calls executeUpdate on the facade to run the offline update; only JSONException is caught.
    @PluginMethod
    public void startOfflineUpdate(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.executeUpdate(options).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Parses the privorio id before the connection options; a parse failure in either is logged
    // and rejected.
    @PluginMethod
    public void startPrivorioCharging(PluginCall call) {
        try {
            String uniquePrivorioId = parseWallboxId(call.getData());
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.startCharging(options, uniquePrivorioId).subscribe(new ResponseCallback(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Disconnects the channel named by the call's "channel" value and resolves right after
    // disconnect returns, without parsing any other options.
    @PluginMethod
    public void stopBrowsing(PluginCall call) {
        String channel = call.getString("channel");
        implementation.disconnect(CommunicationChannel.fromValue(channel));
        call.resolve();
    }

    // Counterpart of startChargingSessionBoost that needs only the connection options.
    @PluginMethod
    public void stopChargingSessionBoost(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.stopChargingSessionBoost(options).subscribe(new ResponseCallback(call));
        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Leaves installer mode through deactivateInstallerMode; every exception rejects.
    @PluginMethod
    public void stopInstallerMode(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.deactivateInstallerMode(options).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Counterpart of startPrivorioCharging, with the same parse order.
    @PluginMethod
    public void stopPrivorioCharging(PluginCall call) {
        try {
            String uniquePrivorioId = parseWallboxId(call.getData());
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.stopCharging(options, uniquePrivorioId).subscribe(new ResponseCallback(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Synchronises the record set chosen by MvaRecordType; the result goes to ResponseCallback.
    @PluginMethod
    public void synchronizeMvaRecords(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            MvaRecordType recordType = parseMvaRecordType(call.getData());

            implementation.synchronizeMva(options, recordType)
                    .subscribe(new ResponseCallback(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Parses the meter test body and runs testMeterConnection with it; every exception rejects.
    @PluginMethod
    public void testExternalMeterConnection(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            ExternalMeterConnectionTestBody body = parseMeterTestBody(call.getData());

            implementation.testMeterConnection(options, body).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Unenrolls with only the connection options. JSONException rejects; other exceptions are
    // rethrown wrapped in RuntimeException.
    @PluginMethod
    public void unenroll(PluginCall call) {

        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            implementation.unenroll(options).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // Parses the privorio id and options, then calls unlockPrivorio.
    @PluginMethod
    public void unlockPrivorio(PluginCall call) {
        try {
            String uniquePrivorioId = parseWallboxId(call.getData());
            DefaultOptions options = parseDefaultOptions(call.getData());

            implementation.unlockPrivorio(options, uniquePrivorioId).subscribe(new ResponseCallback(call));

        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    @PluginMethod
    public void uploadOfflineUpdate(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            String path = call.getData().getString("path");

            // Only the last path segment is kept. For example, "/sdcard/x/fw.bin" and "fw.bin"
            // become "fw.bin", which resolves to <cacheDir>/fw.bin. The authority
            // <packageName>.fileprovider must match the FileProvider declared in the manifest.
            Uri uri = path.startsWith("content://") ? Uri.parse(path) :
                    FileProvider.getUriForFile(getContext(),
                            getActivity().getApplication().getPackageName()
                                    + ".fileprovider",
                            new File(getActivity().getCacheDir(), path.substring(path.lastIndexOf("/") + 1))
                    );

            // UpdateOptions bundles the content resolver with the URI. Together with the context,
            // these are all that the facade receives about the file.
            UpdateOptions updateOptions = new UpdateOptions(getActivity().getContentResolver(), uri);

            implementation.uploadUpdate(options, updateOptions, getContext())
                    .subscribe(new ResponseCallback(call));
        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Parses the "active" flag and switches commissioning mode through setCommissioningEnabled.
    @PluginMethod
    public void writeCommissioningModeState(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            Boolean active = parseFlag(call.getData(), "active");
            implementation.setCommissioningEnabled(options,active).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Writes the parsed ConfigurationsBody for the given ConfigurationType through
    // updateConfiguration.
    @PluginMethod
    public void writeConfiguration(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            ConfigurationType configurationType = parseConfigurationType(call.getData());
            ConfigurationsBody configurations = parseConfigurationsBody(call.getData());
            implementation.updateConfiguration(options,configurationType,configurations).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Writes a ConfigurationsBody through updateConfigurations with no ConfigurationType, unlike
    // writeConfiguration.
    @PluginMethod
    public void writePowerConfiguration(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            ConfigurationsBody configurations = parseConfigurationsBody(call.getData());
            implementation.updateConfigurations(options,configurations).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Writes privorio options and resolves with the returned data through
    // ResponseCallbackWithData; only JSONException is caught.
    @PluginMethod
    public void writePrivorioInfo(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            PrivorioOptions privorioOptions = parseWallboxOptions(call.getData());
            implementation.updatePrivorio(options, privorioOptions).subscribe(new ResponseCallbackWithData(call));
        } catch (JSONException e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // P40 variant that writes a parsed PrivorioInfoP40 and subscribes ResponseCallback; every
    // exception rejects.
    @PluginMethod
    public void writePrivorioInfoP40(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            PrivorioInfoP40 privorioInfoP40 = parseWallboxInfoP40(call.getData());
            implementation.updatePrivorioInfoP40(options, privorioInfoP40).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }

    // Writes the parsed list options through updatePrivorioList; every exception rejects.
    @PluginMethod
    public void writePrivorioList(PluginCall call) {
        try {
            DefaultOptions options = parseDefaultOptions(call.getData());
            PrivorioListOptions privorioListOptions = parseWallboxListOptions(call.getData());

            implementation.updatePrivorioList(options, privorioListOptions).subscribe(new ResponseCallback(call));

        } catch (Exception e) {
            PluginLogger.forTag(TAG).error(e.getLocalizedMessage());
            call.reject(e.getLocalizedMessage());
        }
    }


    // Observer for every export stream. It holds the originating call; on success it casts the
    // emitted value to FileResponse and starts the save picker instead of resolving, and on error
    // it logs and rejects. As an inner class it reaches the plugin's startSaveFileIntent and TAG.
    private class FileSaveCallback extends ResultObserver {

        PluginCall call;

        FileSaveCallback(PluginCall call) {
            this.call = call;
        }

        @Override
        public void onStart() {

        }

        public void saveFile(FileResponse fileResponse) {
            startSaveFileIntent(call, fileResponse);
        }

        @Override
        public void onError(Throwable throwable) {
            PluginLogger.forTag(TAG).error(throwable.getLocalizedMessage());
            call.reject(throwable.getLocalizedMessage());
        }

        @Override
        public void onSuccess(Object o) {
            // The cast requires each export facade method to emit a FileResponse; any other value
            // throws ClassCastException here.
            saveFile((FileResponse) o);
        }
    }

    // Builds an ACTION_CREATE_DOCUMENT request with the file's MIME type and suggested name,
    // stores the bytes in the call data, and starts the picker. Its result reaches
    // onSaveFileActivityResult with this same call.
    private void startSaveFileIntent(PluginCall call, FileResponse fileResponse) {

        Intent saveIntent = new Intent();
        saveIntent.addCategory(Intent.CATEGORY_OPENABLE);
        saveIntent.setType(fileResponse.getType());
        saveIntent.putExtra(Intent.EXTRA_TITLE, fileResponse.getName());
        saveIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        saveIntent.setAction(Intent.ACTION_CREATE_DOCUMENT);
        // The bytes go into the call's own data object before the activity starts, because that
        // call is what Capacitor hands back to the result callback.
        call.getData().put(FILE_KEY, fileResponse.getData());
        startActivityForResult(call, saveIntent, "onSaveFileActivityResult");
    }
}
