package io.nekohasekai.sfa

import android.app.NotificationManager
import io.nekohasekai.libbox.Libbox

class Application : android.app.Application() {

    override fun onCreate() {
        super.onCreate()
        application = this
        // the core keeps its command socket in files, rule sets and cache in the working folder
        Libbox.setup(filesDir.path, (getExternalFilesDir(null) ?: filesDir).path, cacheDir.path)
    }

    companion object {
        lateinit var application: android.app.Application

        val notificationCustom: NotificationManager
            get() = application.getSystemService(NotificationManager::class.java)
    }
}
