/*
 * Exposes Capacitor plugin methods that each launch a coroutine on the IO dispatcher, parse
 * options from the PluginCall, delegate to one shared UpdateController, and then resolve or reject
 * the call, with Gson-serialized responses where data is returned. load() initializes HawkService
 * with the bridge context when the plugin is loaded. enableRestApi retries a fixed number of
 * times. updateOnce retries until it succeeds or hits an UpdateException, and keeps the screen
 * awake while it polls the update status. Screen flags are changed on the UI thread through the
 * activity.
 */
package com.garravan.privorio.legacyupdate.plugin

import android.view.WindowManager
import app.update.UpdateController
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.google.gson.Gson
import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordOptions
import com.garravan.privorio.legacyupdate.plugin.model.DefaultOptions
import com.garravan.privorio.legacyupdate.plugin.model.RequiredUpdates
import com.garravan.privorio.legacyupdate.plugin.model.UpdateStatus
import com.garravan.privorio.legacyupdate.plugin.model.response.ChangePasswordResponse
import com.garravan.privorio.legacyupdate.plugin.model.response.UpdateStatusResponse
import com.garravan.privorio.legacyupdate.plugin.model.response.VersionResponse
import com.garravan.privorio.legacyupdate.plugin.service.HawkService
import errors.UpdateException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.PluginLogger

@CapacitorPlugin(name = "LegacyUpdate")
class LegacyUpdatePlugin : Plugin() {
    /**
     * A single controller instance is shared by every plugin method, so concurrent calls running
     * on IO threads all use the same object.
     */
    private val implementation = UpdateController()

    override fun load() {
        // Runs when the plugin loads, before JavaScript can invoke any plugin method.
        HawkService.init(bridge.context)
    }

    /**
     * Gson turns the response's fields into a JSON string, and JSObject parses it, so the field
     * names of the response class become the keys JavaScript receives.
     */
    private fun <T> resolve(call: PluginCall, response: T) {
        call.resolve(JSObject(Gson().toJson(response)))
    }

    @PluginMethod
    fun enableRestApi(call: PluginCall) = CoroutineScope(Dispatchers.IO).launch {
        // Makes attempts for i = 0 to 5, six in total. Each failed attempt is followed by a
        // 30-second delay, including the last one, so a call that always fails rejects after about
        // 180 seconds.
        var enabled = false
        for (i in 0..<6) {
            try {
                // Options are parsed again on every attempt, so a parse error is retried like any
                // other failure.
                val options = DefaultOptions.parse(call)

                val csrfToken = implementation.fetchCsrfToken(options)
                // set token
                implementation.setRestApiToken(options, csrfToken);

                enabled = true
                call.resolve()

                return@launch
            } catch (e: Exception) {
                PluginLogger.forTag("LegacyUpdatePlugin::enableRestApi")
                    .error(e.localizedMessage + " - " + e.stackTraceToString())
            }

            //wait for 30 seconds before the next attempt
            delay(30 * 1000)
        }

        // enabled only becomes true on the path that already returned, so reaching this line means
        // all six attempts failed.
        if (!enabled) {
            call.reject("Enable restAPI failed")
        }

    }

    @PluginMethod
    fun updateInformation(call: PluginCall) =
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val options = DefaultOptions.parse(call)
                val version = implementation.fetchFirmwareVersion(options)
                // The number of remaining updates is computed from the fetched version, next to
                // the fixed required version.
                val updateResponse =
                    VersionResponse(
                        version,
                        RequiredUpdates.requiredVersion.toString(),
                        RequiredUpdates.calculateRemainingUpdates(version)
                    )
                resolve(call, updateResponse)
            } catch (e: Exception) {
                PluginLogger.forTag("LegacyUpdatePlugin::updateInformation")
                    .error(e.localizedMessage + " - " + e.stackTraceToString())
                call.reject(e.localizedMessage + " - " + e.stackTraceToString())
            }
        }

    @PluginMethod
    fun updateOnce(call: PluginCall) =
        CoroutineScope(Dispatchers.IO).launch {
            // Any exception other than UpdateException is logged and the whole sequence restarts
            // from parsing the options, 5 seconds later; only success or an UpdateException (no
            // update, or no download URL, for the installed version) ends the loop.
            while (true) {
                try {
                    val options = DefaultOptions.parse(call)

                    // Determine Update and download url
                    val version = implementation.fetchFirmwareVersion(options)
                    val update =
                        RequiredUpdates.findUpdate(version)
                            ?: throw UpdateException("Could not find required Update")
                    // This is only a null check: the whole update object is passed to
                    // startUpdateWorker.
                    update.downloadUrl
                        ?: throw UpdateException("No Download Url available for update")

                    // Ensure that the Screen is not going to sleep while updating
                    activity?.runOnUiThread { keepScreenOn() }

                    //fetch the current update status (blocking)
                    var status: UpdateStatus = runBlocking { implementation.fetchStatus(options) }

                    //start the update process unless one is already running
                    if (status != UpdateStatus.UPDATING) {
                        // This runs only when no update is already running, so when the loop
                        // restarts after a transient error it resumes polling the running update
                        // instead of starting a second worker.
                        val workerStarted = implementation.startUpdateWorker(context, options, update)

                        if(!workerStarted){
                            // This is a plain Exception rather than an UpdateException, so a
                            // failed start is logged and retried after 5 seconds instead of
                            // rejecting the call.
                            throw Exception("Could not start Update Process")
                        }
                    }

                    //poll the status every 5 seconds until the update is no longer running
                    do {
                        // The delay comes before the first poll, so the worker has 5 seconds
                        // before its status is read. Any status other than UPDATING ends the loop,
                        // and the call then resolves whatever that status is.
                        delay(5000)
                        status = implementation.fetchStatus(options)
                    } while (status == UpdateStatus.UPDATING)

                    // The flag is cleared only here and on the UpdateException path. While generic
                    // failures keep retrying, the screen stays on.
                    activity?.runOnUiThread { releaseScreenOn() }
                    call.resolve()
                    return@launch

                } catch (e: UpdateException) {
                    call.reject(e.localizedMessage + " - " + e.stackTraceToString());
                    // When the exception is thrown before keepScreenOn ran, such as when no update
                    // is found, clearing a flag that was never set leaves the window unchanged.
                    activity?.runOnUiThread { releaseScreenOnAfterError() }
                    return@launch
                } catch (e: Exception) {
                    PluginLogger.forTag("LegacyUpdatePlugin::updateOnce")
                        .error(e.localizedMessage + " - " + e.stackTraceToString())
                    // There is no attempt limit, so the JavaScript call stays pending for as long
                    // as these failures repeat.
                    delay(5000)
                }
            }
        }

    @PluginMethod
    fun updateStatus(call: PluginCall) =
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val options = DefaultOptions.parse(call)
                val status = implementation.fetchStatus(options)
                resolve(call, UpdateStatusResponse(status))
            } catch (e: UpdateException) {
                // An UpdateException is reported as a resolved OTHER status rather than a
                // rejection, while every other exception rejects.
                resolve(call, UpdateStatusResponse(UpdateStatus.OTHER))
            } catch (e: Exception) {
                PluginLogger.forTag("LegacyUpdatePlugin::enableRestApi")
                    .error(e.localizedMessage + " - " + e.stackTraceToString())
                call.reject(e.localizedMessage + " - " + e.stackTraceToString())
            }
        }

    @PluginMethod
    fun login(call: PluginCall) =
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val options = DefaultOptions.parse(call)
                val isLoginSuccessful = implementation.login(options)
                // The controller's login result is wrapped in ChangePasswordResponse, so a false
                // result still resolves and only an exception rejects.
                resolve(call, ChangePasswordResponse(isLoginSuccessful))
            } catch (e: Exception) {
                PluginLogger.forTag("LegacyUpdatePlugin::login")
                    .error(e.localizedMessage + " - " + e.stackTraceToString())
                call.reject(e.localizedMessage + " - " + e.stackTraceToString())
            }
        }

    @PluginMethod
    fun changePassword(call: PluginCall) =
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Parses ChangePasswordOptions rather than DefaultOptions. On success the call
                // resolves with no data.
                val options = ChangePasswordOptions.parse(call)
                implementation.changePassword(options)
                call.resolve()
            } catch (e: Exception) {
                PluginLogger.forTag("LegacyUpdatePlugin::login")
                    .error(e.localizedMessage + " - " + e.stackTraceToString())

                //create rejection message
                val rejectionMessage = e.localizedMessage + " - " + e.stackTraceToString();

                //send rejection to caller
                call.reject(rejectionMessage)
            }
        }

    /**
     * activity is dereferenced without a check here. The callers invoke this through
     * activity?.runOnUiThread, which runs it only if the activity was non-null at that moment and
     * applies the window flag change on the UI thread.
     */
    private fun keepScreenOn() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun releaseScreenOn() {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun releaseScreenOnAfterError() {
        // Does the same as releaseScreenOn and is called only from the UpdateException path.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

}
