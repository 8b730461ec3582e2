package com.garravan.privorio.legacyupdate.plugin.service

import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordInput
import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordOptions
import com.garravan.privorio.legacyupdate.plugin.model.InstallOptions
import com.garravan.privorio.legacyupdate.plugin.model.LoginOptions
import com.garravan.privorio.legacyupdate.plugin.model.RestApiOptions
import com.garravan.privorio.legacyupdate.plugin.model.StatusOptions
import com.garravan.privorio.legacyupdate.plugin.model.UpdateStatus

import hd.i_2
import hd.k1_2

import mc.q_2

import nc.n_2

import retrofit2.Retrofit

import sd.c0_2
import sd.y_2

import util.LegacyUpdateException
import util.ResponseParser

class UpdateApiService private constructor(public val host: String, private val api: LegacyUpdateService) {

    companion object {

        fun create(host: String, retrofit: Retrofit) = UpdateApiService(
            host, retrofit.create(LegacyUpdateService::class.java)
        )
    }

    private val messageEn = "Firmware update has failed"
    private val messageDe = "Firmware Update nicht erfolgreich"
    private val messageFr = "La mise à jour du Frimware a échoué"

    /**
     * Throws NullPointerException if the script response has no body.
     */
    suspend fun fetchSessionPair() = api.fetchWebUiScript().let { response ->
        q_2.a(
            ResponseParser.parseScriptServerField(response.a()!!.l()),
            ResponseParser.parseSessionId(response)
        )
    }

    suspend fun fetchSessionToken(controlUrl: String) = run {
        val html = api.fetchControlPage(controlUrl).l()
        ResponseParser.parseServerField(html)
        ResponseParser.parseSessionToken(html)!!
    }

    suspend fun fetchCsrfToken(controlUrl: String) = run {
        val html = api.fetchControlPage(controlUrl).l()
        ResponseParser.parseServerField(html)
        ResponseParser.parseCsrfToken(html)!!
    }

    suspend fun login(controlUrl: String, loginOptions: LoginOptions): Boolean {
        val response = api.login(controlUrl, loginOptions)

        response.e()
        // A present error body aborts login with its text as the exception message.
        response.d()
            ?.let { errorBody -> errorBody.l() }
            ?.let { throw Exception(it) }

        val sessionId = ResponseParser.parseSessionId(response)

        // The session ID parsed from the login response is sent as the cookie for the index page.
        val loginPageResponse = api.fetchIndexPageWithCookie(sessionId)
        loginPageResponse.d()?.l()?.let { throw Exception(it) }

        ResponseParser.parseServerField(loginPageResponse.a()!!.l())

        // Login counts as successful only when the value derived from the response equals
        // "user.php".
        return loginPageResponse.h().o0().j().n().let { n_2.P(it) } == "user.php"
    }

    suspend fun fetchUpdateStatus(host: String, statusOptions: StatusOptions): UpdateStatus {
        var csrfToken = ""

        var installationStatus: UpdateStatus = UpdateStatus.OTHER
        i_2.b(k1_2.d) {
            val indexHtml = api.fetchIndexPage(host).a()!!.l()

            ResponseParser.parseServerField(indexHtml)
            // Read after parsing the index page; throws if no CSRF token is stored.
            csrfToken = HawkService.requireCsrfToken()

            installationStatus = q_2.a(
                ResponseParser.parseUpdateProgress(indexHtml),
                ResponseParser.parseUpdateStatus(indexHtml)
            ).d()
        }.X()

        val options = StatusOptions(csrfToken)
        val status = api.fetchUpdateStatus(host, options).message

        // Failure is detected by exact match against the English, German or French text; all three
        // raise the English message.
        return when (status) {
            messageEn -> throw LegacyUpdateException(messageEn)
            messageDe -> throw LegacyUpdateException(messageEn)
            messageFr -> throw LegacyUpdateException(messageEn)
            else -> when (installationStatus) {
                // Only UPDATING is passed through; any other parsed status is reported as OTHER.
                UpdateStatus.UPDATING -> installationStatus
                else -> UpdateStatus.OTHER
            }
        }
    }

    suspend fun installFirmware(controlUrl: String, csrfToken: String) = run {
        val options = InstallOptions(csrfToken)
        api.installUpdate(controlUrl, options)
    }

    suspend fun fetchCurrentUser() = run {
        // Passes null instead of a session ID; the session ID is then parsed from this response.
        val response = api.fetchIndexPageWithCookie(null)

        val serverField = response
            .a()!!.l()
            .let { ResponseParser.parseServerField(it) }

        val sessionId = ResponseParser.parseSessionId(response)

        q_2.a(serverField, sessionId)
    }

    suspend fun fetchResponseBody(url: String) = run {
        val response = api.fetchUrl(url)
        response.a()!!.b()
    }

    suspend fun callRestApi(controlUrl: String, restApiOptions: RestApiOptions) =
        api.callRestApi(controlUrl, restApiOptions)

    suspend fun changePassword(controlUrl: String, serverField: String, changePasswordOptions: ChangePasswordOptions) {
        val changePassword = api.changePassword(
            controlUrl,
            ChangePasswordInput(
                oldPassword = changePasswordOptions.oldPassword,
                newPassword = changePasswordOptions.newPassword,
                serverField = serverField)
            )
        // The server reports failure as the string "true" in error; any other value counts as
        // success.
        if (changePassword.error == "true") throw LegacyUpdateException("Change password has failed")
    }

    suspend fun uploadFirmware(uploadUrl: String, bytes: ByteArray) {
        val data = c0_2.a_2.j(c0_2.a, bytes, sd.x_2.e.b("application/octet-stream"), 0, 0, 6, null)

        // PHP tracks upload progress only when this field precedes the file part, so keep the part
        // order.
        api.uploadUpdate(
            uploadUrl,
            y_2.c_2.c.b("PHP_SESSION_UPLOAD_PROGRESS", "updateuploadform"),
            y_2.c_2.c.c("uploadfile", "update.keb", data)
        )
    }
}
