/*
 * Exposes native file actions to the web layer: downloading a URL into the app cache with progress
 * reports, deleting cached .raucb files, and opening a bundled PDF in an outside viewer.
 * downloadFile keeps its call alive, runs the request on an IO coroutine and hands the body to
 * saveFile. saveFile writes the file, resolves the same call again and again, and releases it once
 * it is done or has failed.
 */
package com.garravan.privorio.localplugins

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import app.res.ResourceIds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.HttpException
import retrofit2.Retrofit
import com.getcapacitor.annotation.CapacitorPlugin
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url
import errors.BleError
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardCopyOption

@CapacitorPlugin(name = "NativeFiles")
class NativeFilesPlugin : Plugin() {

    interface FileApi {
        @GET
        @Streaming
        suspend fun download(@Url url: String): ResponseBody
    }

    /**
     * Writes the body to a cache file named fileName, overwriting any file of that name. On
     * success it resolves with progress 1.0 and the absolute path. On any exception it rejects
     * with the FILE_ERROR message. Either way it releases the kept-alive call.
     */
    fun ResponseBody.saveFile(call: PluginCall, fileName: String) {
        try {
            val file = File(context.cacheDir, fileName)
            byteStream().use { inputStream ->
                file.outputStream().use { outputStream ->
                    val total = contentLength()
                    // Reads in chunks of four times Kotlin's 8192-byte default, so 32768 bytes.
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE * 4)
                    var bytesRead = inputStream.read(buffer)

                    var totalRead: Long = 0

                    // read returns -1 at the end of the stream, which ends the loop.
                    while (bytesRead >= 0) {
                        outputStream.write(buffer, 0, bytesRead)
                        totalRead += bytesRead
                        bytesRead = inputStream.read(buffer)
                        // The kept-alive call resolves once per chunk with the fraction done, e.g.
                        // 16384 of 65536 bytes gives 0.25; with no length given, only at the end.
                        if (total > 0) call.resolve(JSObject().put("progress", totalRead.toDouble() / total))
                    }
                }
            }
            call.resolve(
                JSObject().put(
                    "progress",
                    1.0
                ).put("path", file.absolutePath)
            )
            // Releasing is required because downloadFile set keep-alive, and the early return
            // skips the reject below.
            bridge.releaseCall(call)
            return
        } catch (e: Exception) {
        }
        call.reject(BleError(BleError.ErrorCode.FILE_ERROR).localizedMessage)
        bridge.releaseCall(call)
    }

    @PluginMethod()
    fun clearDownloads(call: PluginCall) {
        // listFiles gives null if the cache directory can't be listed; then nothing is deleted but
        // the call still resolves.
        context.cacheDir.listFiles()?.forEach {
            if (it.name.endsWith(".raucb")) {
                it.delete()
            }
        }
        call.resolve()
    }

    @PluginMethod()
    @Throws(IOException::class)
    fun displayPDF(call: PluginCall) {
        // Copies the raw resource again on each call, replacing the earlier copy, so the viewer
        // gets a real file to open.
        with(File(context.cacheDir, "update_guide.pdf")) {
            context.resources.openRawResource(ResourceIds.updateGuideResId).use { guide ->
                Files.copy(
                    guide,
                    Paths.get(absolutePath),
                    StandardCopyOption.REPLACE_EXISTING
                )
            }

            val packageName = activity.application.packageName
            // FileProvider requires this authority to match the provider declared for the app;
            // here it is built from the package name.
            val authority = "$packageName.fileprovider"
            val contentUri: Uri = FileProvider.getUriForFile(context, authority, this)
            // The read grant lets the outside viewer open the content URI, and NEW_TASK allows
            // starting an activity from a non-activity context.
            val intent: Intent = Intent(Intent.ACTION_VIEW)
                .setData(contentUri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        call.resolve()
    }


    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    fun downloadFile(call: PluginCall) {
        // Keep-alive lets saveFile resolve this one call several times with progress, so every
        // exit path must call releaseCall.
        call.setKeepAlive(true)
        val url = call.data.getString("url")
        if (url == null) {
            call.reject("No or invalid path given")
            bridge.releaseCall(call)
            return
        }
        val retrofit = Retrofit.Builder()
            .baseUrl("http://localhost")
            .build()
        val downloadFileApi = retrofit.create(FileApi::class.java)

        CoroutineScope(Dispatchers.IO).launch {
            try {
                val responseBody = downloadFileApi.download(url)
                // Uses the text after the last slash as the name, e.g. a URL ending in
                // /fw/update.raucb is saved as update.raucb.
                val fileName = url.substring(url.lastIndexOf("/") + 1)
                responseBody.saveFile(call, fileName)
            } catch (e: HttpException) {
                call.reject(BleError(BleError.ErrorCode.REST_BAD_RESPONSE).localizedMessage)
                bridge.releaseCall(call)
            } catch (e: IOException) {
                call.reject(BleError(BleError.ErrorCode.DEVICE_NOT_REACHABLE).localizedMessage)
                bridge.releaseCall(call)
            }
        }
    }
}
