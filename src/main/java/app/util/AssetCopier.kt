package app.util

import android.content.res.AssetManager
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/** Copies an asset folder, with its subfolders, into a folder on disk. */
object AssetCopier {
    @Throws(IOException::class)
    fun copyAssets(assetManager: AssetManager, path: String, destPath: String) {
        val names = assetManager.list(path) ?: return
        // An asset path without children is a file.
        if (names.isEmpty()) {
            assetManager.open(path).use { input ->
                FileOutputStream(File(destPath)).use { output -> input.copyTo(output) }
            }
            return
        }
        File(destPath).mkdirs()
        for (name in names) {
            copyAssets(assetManager, "$path/$name", "$destPath/$name")
        }
    }
}
