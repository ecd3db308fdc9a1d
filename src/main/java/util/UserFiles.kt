package util

import android.content.Context
import android.os.Build
import android.os.Environment
import java.io.File

object UserFiles {
    /**
     * The user's folder under Download, where the chat's downloads land: the app's own Download
     * folder from Q on, the public one before.
     */
    fun getUserDir(context: Context, email: String): File {
        val downloads = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        }
        val dir = File(downloads, email)
        dir.mkdirs()
        return dir
    }
}
