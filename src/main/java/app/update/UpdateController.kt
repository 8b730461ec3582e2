/*
 * Drives a device's update interface through the service that UpdateServiceFactory returns for
 * each host. Login gets a session id and CSRF token straight from that service. Most other calls
 * instead read the session id, and often the token, from HawkService, so they depend on
 * HawkService already holding them. Starting an update hands the host and download URL to a unique
 * background work request, then suspends while polling that request until it ends.
 */
package app.update

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.garravan.privorio.legacyupdate.plugin.model.ChangePasswordOptions
import com.garravan.privorio.legacyupdate.plugin.model.DefaultOptions
import com.garravan.privorio.legacyupdate.plugin.model.LoginOptions
import com.garravan.privorio.legacyupdate.plugin.model.RestApiOptions
import com.garravan.privorio.legacyupdate.plugin.model.StatusOptions
import com.garravan.privorio.legacyupdate.plugin.model.Update
import com.garravan.privorio.legacyupdate.plugin.model.UpdateStatus
import com.garravan.privorio.legacyupdate.plugin.service.HawkService
import com.garravan.privorio.legacyupdate.plugin.service.UpdateServiceFactory
import com.garravan.privorio.legacyupdate.plugin.worker.UpdateWorker
import kotlinx.coroutines.delay

class UpdateController {

    /**
     * This method checks for nulls itself rather than using the require helpers. If either value
     * is missing it throws NullPointerException before any request is sent.
     */
    suspend fun changePassword(options: ChangePasswordOptions) {
        val service = UpdateServiceFactory.getServiceForHost(options.host)
        val csrfToken = HawkService.csrfToken
        val sessionId = HawkService.sessionId

        if (csrfToken == null) throw NullPointerException("Could not retrieve CSRF Token")
        if (sessionId == null) throw NullPointerException("Could not retrieve sessionId")

        service.changePassword(sessionId, csrfToken, options)
    }

    /**
     * The token is sent as the API alias in the same options as the CSRF token.
     */
    suspend fun setRestApiToken(options: DefaultOptions, token: String) {
        val sessionId = HawkService.requireSessionId()
        val csrfToken = HawkService.requireCsrfToken()

        UpdateServiceFactory
            .getServiceForHost(options.host)
            .callRestApi(
                sessionId = sessionId,
                restApiOptions = RestApiOptions.build(
                    apiAlias = token,
                    csrftoken = csrfToken
                )
            )
    }

    suspend fun fetchStatus(options: DefaultOptions): UpdateStatus {
        val sessionId = HawkService.requireSessionId()
        val xsrfToken = HawkService.requireCsrfToken()

        return UpdateServiceFactory
            .getServiceForHost(options.host)
            .fetchUpdateStatus(
                sessionId,
                StatusOptions(xsrfToken)
            )
    }

    suspend fun login(options: DefaultOptions): Boolean {
        val userName = options.userName
        val password = options.password
        // Missing credentials fail here, before any network call is made.
        if (userName == null || password == null) throw NullPointerException("UserName and Password must not be null")

        val service = UpdateServiceFactory.getServiceForHost(options.host)

        var csrfToken: String?
        var sessionId: String?
        val (currentCsrf, currentSessionId) = service.fetchCurrentUser()
        csrfToken = currentCsrf
        sessionId = currentSessionId
        if (csrfToken == null) {
            val (newCsrf, newSessionId) = service.fetchSessionPair()
            csrfToken = newCsrf
            sessionId = newSessionId
        }

        if (csrfToken == null) throw NullPointerException("Could not retrieve CSRF Token")
        if (sessionId == null) throw NullPointerException("Could not retrieve sessionId")

        val loginOptions = LoginOptions(
            username = options.userName,
            password = options.password,
            csrftoken = csrfToken
        )
        return service.login(
            sessionId = sessionId,
            loginOptions = loginOptions
        )
    }

    suspend fun fetchCsrfToken(options: DefaultOptions): String {
        val sessionId = HawkService.requireSessionId()
        return UpdateServiceFactory
            .getServiceForHost(options.host)
            .fetchCsrfToken(sessionId)
    }

    suspend fun fetchFirmwareVersion(options: DefaultOptions): String {
        val sessionId = HawkService.requireSessionId()
        return UpdateServiceFactory
            .getServiceForHost(options.host)
            .fetchFirmwareVersion(sessionId)
    }

    /**
     * The host and download URL reach the worker only as input data under these two keys.
     */
    suspend fun startUpdateWorker(context: Context, options: DefaultOptions, update: Update): Boolean {
        val data = workDataOf(
            "KEY_HOST" to options.host,
            "KEY_UPDATE_URL" to update.downloadUrl
        )

        val work = OneTimeWorkRequestBuilder<UpdateWorker>()
            .setInputData(data)
            .build()

        val workManager = WorkManager.getInstance(context)
        // KEEP means that if unique work with this name already exists, it stays in place and this
        // request is not added.
        workManager.enqueueUniqueWork(
            "PrivorioUpdateRequest",
            ExistingWorkPolicy.KEEP,
            work
        )

        // The loop checks the request's state once a second. It returns true on success and false
        // on failure or cancellation. It also returns false if the work info becomes null. Each
        // get() blocks the calling thread until WorkManager answers.
        while(workManager.getWorkInfoById(work.id).get() != null) {
            val workInfo = workManager.getWorkInfoById(work.id).get()

            when(workInfo.state) {
                WorkInfo.State.SUCCEEDED -> return true
                WorkInfo.State.FAILED,
                WorkInfo.State.CANCELLED -> return false

                else -> delay(1000)
            }
        }

        return false
    }
}
