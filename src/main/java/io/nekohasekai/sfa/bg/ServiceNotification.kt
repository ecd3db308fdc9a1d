/*
 * Posts the foreground notification that BoxService shows on start and removes on stop. show
 * creates the low-importance channel on Android O and later, then calls startForeground with the
 * built notification. Tapping it opens the app's launch activity when there is one.
 * checkPermission tells whether notifications may be posted.
 */
package io.nekohasekai.sfa.bg

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.xb.xboardnext.R
import io.nekohasekai.sfa.Application
import io.nekohasekai.sfa.ktx.hasPermission

/** The foreground notification of the running service; a tap opens the app. */
class ServiceNotification(private val service: Service) {

    companion object {
        private const val notificationId = 1
        private const val notificationChannel = "service"

        /**
         * FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
         */
        val flags = PendingIntent.FLAG_IMMUTABLE

        /**
         * Before Android 13 posting notifications needs no runtime permission, so this is true
         * there.
         */
        fun checkPermission(): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                Application.application.hasPermission(Manifest.permission.POST_NOTIFICATIONS)
    }

    fun show(profileName: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so every call to show
            // may do it.
            Application.notificationCustom.createNotificationChannel(
                NotificationChannel(
                    notificationChannel,
                    service.getString(R.string.core_service_channel),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        val builder = NotificationCompat.Builder(service, notificationChannel)
            .setShowWhen(false)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setSmallIcon(R.drawable.core_ic_service)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setContentTitle(profileName)
            .setContentText(service.getString(R.string.core_service_running))
        // No content intent is set when the package has no launcher activity.
        service.packageManager.getLaunchIntentForPackage(service.packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(service, 0, it, flags))
        }
        service.startForeground(notificationId, builder.build())
    }

    fun close() {
        // STOP_FOREGROUND_REMOVE also takes the notification away.
        ServiceCompat.stopForeground(service, ServiceCompat.STOP_FOREGROUND_REMOVE)
    }
}
