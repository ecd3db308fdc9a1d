/*
 * Runnable that performs one MainActivity action chosen by flag, so that other threads can post it
 * through runOnUiThread. Flags 0 to 5 hide the progress bar, select tabs, show or hide the
 * floating navigation and indicator, or run startup work. Any other flag copies the bundled rules
 * assets into the internal and external app storage.
 */
package app.ui

import android.content.res.AssetManager
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.util.AssetCopier
import com.xb.xboardnext.MainActivity
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

 class MainActivityTask(private val activity: MainActivity, private val flag: Int) : Runnable {

	override fun run() {

		when(flag) {

			0 -> {
				activity.progressBar.visibility = View.GONE
			}

			1 -> {
				activity.selectTab(1)
			}

			2 -> {

				// Failures from the indicator and the coroutine are only printed, so initLevel and
				// asyncAppData still run after either one throws.
				try { activity.animateIndicator(0) } catch (e: java.lang.Exception) {

					e.printStackTrace() }

				try {
					// UiThreadCoroutine runs on the IO dispatcher inside the activity's lifecycle
					// scope, so it is cancelled when the activity is destroyed.
					activity.lifecycleScope.launch(
						Dispatchers.IO,
						block = UiThreadCoroutine(activity, activity, null) as suspend CoroutineScope.() -> Unit
					)
				} catch (e: java.lang.Exception) {

					e.printStackTrace() }

				activity.initLevel()
				activity.asyncAppData()
			}
			
			3 -> {
				// Reselects the tab at the activity's stored selectedIndex rather than at a fixed
				// index.
				activity.selectTab(activity.selectedIndex)
			}
			
			4 -> {
				activity.floatingNav.visibility = View.VISIBLE
				activity.indicator.visibility = View.VISIBLE
			}
			
			5 -> {
				activity.floatingNav.visibility = View.GONE
				activity.indicator.visibility = View.GONE
			}

			else -> {
				val assetManager: AssetManager = activity.assets

				// 获取目标路径
				val destinationPath: String = "${activity.getFilesDir()}/rules"

				val destinationDir: File = File(destinationPath)

				//检测文件夹是否存在
				if (!destinationDir.exists()) {

					//文件夹不存在，建立文件夹
					destinationDir.mkdirs()
				}

				// 复制文件
				try {

					AssetCopier.copyAssets(assetManager, "rules", destinationPath)
				} catch (exception: IOException) {
				
					// 处理异常
					exception.printStackTrace()
				}

				// The external copy has its own try. A failure there, including a null
				// getExternalFilesDir throwing at !!, leaves the internal copy in place.
				try {
					val assetManager1 = activity.assets

// 获取目标路径
					val destinationPath1 = "${ activity.getExternalFilesDir(null)!!.absolutePath}/rules"

					val destinationDir1 = File(destinationPath1)

// 检查文件夹是否存在
					if (!destinationDir1.exists()) {
						// 文件夹不存在，创建文件夹
						destinationDir1.mkdirs()
					}

// 复制文件
					try {

						AssetCopier.copyAssets(assetManager1, "rules", destinationPath1)
					} catch (e: IOException) {
						// 处理复制文件异常
						e.printStackTrace()
					}
				} catch (e: java.lang.Exception) {

					e.printStackTrace()
				}
			}
		}
	}
}
