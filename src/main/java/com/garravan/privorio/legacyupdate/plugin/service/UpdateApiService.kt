/*
 * Drives a device's web interface over HTTP through the Retrofit proxy and turns HTML pages and
 * headers into values with ResponseParser. The methods cover the steps of a firmware update:
 * getting a session, logging in, uploading, installing and polling status. Each request gets the
 * session id from its caller. fetchUpdateStatus also reads the CSRF token from HawkService, so
 * that storage must be initialized and hold a token first.
 */
package com.garravan.privorio.legacyupdate.plugin.service

import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordInput
import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordOptions
import com.garravan.privorio.legacyupdate.plugin.model.InstallOptions
import com.garravan.privorio.legacyupdate.plugin.model.LoginOptions
import com.garravan.privorio.legacyupdate.plugin.model.RestApiOptions
import com.garravan.privorio.legacyupdate.plugin.model.StatusOptions
import com.garravan.privorio.legacyupdate.plugin.model.UpdateStatus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import retrofit2.Retrofit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

import util.LegacyUpdateException
import util.ResponseParser

/**
 * Instances come only from create, which builds the Retrofit proxy; no method here uses host.
 */
class UpdateApiService private constructor(public val host: String, private val api: LegacyUpdateService) {

    companion object {

        fun create(host: String, retrofit: Retrofit) = UpdateApiService(
            host, retrofit.create(LegacyUpdateService::class.java)
        )
    }

    /**
     * fetchUpdateStatus compares the status message with each of these texts and always throws the
     * English one.
     */
    private val messageEn = "Firmware update has failed"
    private val messageDe = "Firmware Update nicht erfolgreich"
    private val messageFr = "La mise à jour du Frimware a échoué"

    /**
     * Returns a pair of the server field parsed from the script body and the session id parsed
     * from the response. body()!! throws when Retrofit gives no body, as on an error status.
     */
    suspend fun fetchSessionPair() = api.fetchWebUiScript().let { response ->
        Pair(
            ResponseParser.parseScriptServerField(response.body()!!.string()),
            ResponseParser.parseSessionId(response)
        )
    }

    suspend fun fetchFirmwareVersion(sessionId: String) = run {
        val html = api.fetchControlPage(sessionId).string()
        ResponseParser.parseServerField(html)
        // The server-field result is discarded; !! throws when the page holds no firmware version.
        ResponseParser.parseFirmwareVersion(html)!!
    }

    suspend fun fetchCsrfToken(sessionId: String) = run {
        val html = api.fetchControlPage(sessionId).string()
        ResponseParser.parseServerField(html)
        ResponseParser.parseCsrfToken(html)!!
    }

    suspend fun login(sessionId: String, loginOptions: LoginOptions): Boolean {
        val response = api.login(sessionId, loginOptions)

        // A failed login throws with the error body text before the index page is reloaded with
        // the session id from the login response.
        response.errorBody()
            ?.let { errorBody -> errorBody.string() }
            ?.let { throw Exception(it) }

        val loginSessionId = ResponseParser.parseSessionId(response)

        val loginPageResponse = api.fetchIndexPageWithCookie(loginSessionId)
        loginPageResponse.errorBody()?.string()?.let { throw Exception(it) }

        ResponseParser.parseServerField(loginPageResponse.body()!!.string())

        // OkHttp's raw request is the last one after redirects. The method returns true only when
        // the final path ends in user.php.
        return loginPageResponse.raw().request.url.pathSegments.last() == "user.php"
    }

    suspend fun fetchUpdateStatus(sessionId: String, statusOptions: StatusOptions): UpdateStatus {
        var csrfToken = ""

        var installationStatus: UpdateStatus = UpdateStatus.OTHER
        // launch followed by join runs the fetch on the IO dispatcher and waits for it, so
        // csrfToken and installationStatus are set before they are used below.
        CoroutineScope(Dispatchers.IO).launch {
            val indexHtml = api.fetchIndexPage(sessionId).body()!!.string()

            ResponseParser.parseServerField(indexHtml)
            csrfToken = HawkService.requireCsrfToken()

            // The progress value is parsed and dropped; only the status is kept.
            installationStatus = Pair(
                ResponseParser.parseUpdateProgress(indexHtml),
                ResponseParser.parseUpdateStatus(indexHtml)
            ).second
        }.join()

        val options = StatusOptions(csrfToken)
        val status = api.fetchUpdateStatus(sessionId, options).message

        // A message matching any failure text throws; otherwise UPDATING passes through and every
        // other status becomes OTHER.
        return when (status) {
            messageEn -> throw LegacyUpdateException(messageEn)
            messageDe -> throw LegacyUpdateException(messageEn)
            messageFr -> throw LegacyUpdateException(messageEn)
            else -> when (installationStatus) {
                UpdateStatus.UPDATING -> installationStatus
                else -> UpdateStatus.OTHER
            }
        }
    }

    suspend fun installFirmware(sessionId: String, csrfToken: String) = run {
        val options = InstallOptions(csrfToken)
        api.installUpdate(sessionId, options)
    }

    suspend fun fetchCurrentUser() = run {
        val response = api.fetchIndexPageWithCookie(null)

        val serverField = response
            .body()!!.string()
            .let { ResponseParser.parseServerField(it) }

        // The session id is taken from the response to this cookie-less request.
        val sessionId = ResponseParser.parseSessionId(response)

        Pair(serverField, sessionId)
    }

    suspend fun fetchResponseBody(url: String) = run {
        val response = api.fetchUrl(url)
        response.body()!!.bytes()
    }

    suspend fun callRestApi(sessionId: String, restApiOptions: RestApiOptions) =
        api.callRestApi(sessionId, restApiOptions)

    suspend fun changePassword(sessionId: String, serverField: String, changePasswordOptions: ChangePasswordOptions) {
        // serverField is sent as the CSRF token.
        val changePassword = api.changePassword(
            sessionId,
            ChangePasswordInput(
                oldPassword = changePasswordOptions.oldPassword,
                newPassword = changePasswordOptions.newPassword,
                csrfToken = serverField)
            )
        // Only the exact string "true" counts as failure.
        if (changePassword.error == "true") throw LegacyUpdateException("Change password has failed")
    }

    suspend fun uploadFirmware(sessionId: String, bytes: ByteArray) {
        val data = bytes.toRequestBody("application/octet-stream".toMediaTypeOrNull())

        // Keep the progress field before the file part, because PHP tracks upload progress only
        // when that field precedes the file. The upload response is not checked.
        api.uploadUpdate(
            sessionId,
            MultipartBody.Part.createFormData("PHP_SESSION_UPLOAD_PROGRESS", "updateuploadform"),
            MultipartBody.Part.createFormData("uploadfile", "update.keb", data)
        )
    }
}
