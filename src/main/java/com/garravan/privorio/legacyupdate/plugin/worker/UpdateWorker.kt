/*
 * Runs a firmware update as a foreground WorkManager job. It reads the host and update URL from
 * the input data and shows a minimum-importance sync notification. It then fetches the update
 * body, uploads it, and triggers installation through the host's cached service. Progress is set
 * to 1 and success is returned when every step completes. Any exception sets progress to 0 and
 * returns failure.
 */
package com.garravan.privorio.legacyupdate.plugin.worker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.garravan.privorio.legacyupdate.plugin.service.HawkService
import com.garravan.privorio.legacyupdate.plugin.service.UpdateServiceFactory

class UpdateWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    companion object {
        private const val CHANNEL_ID = "KebaPrivorioUpdateChannelId"
        private const val NOTIFICATION_ID = 1231231

    }

    override suspend fun doWork(): Result {

        // If either input key is missing, the work fails at once, before it is promoted to the
        // foreground or touches the network.
        val host = inputData.getString("KEY_HOST") ?: return Result.failure()
        val updateUrl = inputData.getString("KEY_UPDATE_URL") ?: return Result.failure()

        // Promotion happens before the network steps, so the long uploads run while the foreground
        // notification is showing.
        setForeground(createForegroundInfo())

        try {
            performUpdate(host, updateUrl)
            setProgress(workDataOf("PROGRESS_KEY" to 1))
            return Result.success()
        } catch (e: Exception) {
            setProgress(workDataOf("PROGRESS_KEY" to 0))
            return Result.failure()
        }
    }

    private fun createForegroundInfo(): ForegroundInfo {

        val name = "Privorio Update"
        val importance = NotificationManager.IMPORTANCE_MIN
        // Creating a channel again with the same id on each run is allowed and does not create a
        // duplicate.
        val mChannel = NotificationChannel(CHANNEL_ID, name, importance)

        mChannel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val mNotifyManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotifyManager.createNotificationChannel(mChannel)

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle("Updating Privorio")
            .setTicker("Updating Privorio")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true).build()

        // Passing the data-sync service type gives the foreground service an explicit type, which
        // newer Android versions expect.
        return ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
    }

    private suspend fun performUpdate(host: String, updateUrl: String) {
        // Both credentials are read before any network call. Upload and install then run strictly
        // in order, with each one awaited before the next.
        val csrfToken = HawkService.requireCsrfToken()
        val sessionId = HawkService.requireSessionId()

        val service = UpdateServiceFactory.getServiceForHost(host)

        val body = service.fetchResponseBody(updateUrl)
        service.uploadFirmware(sessionId, body)
        service.installFirmware(sessionId, csrfToken)
    }
}
