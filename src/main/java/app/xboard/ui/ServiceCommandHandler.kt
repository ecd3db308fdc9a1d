/*
 * Receives command-client status callbacks and applies them to the HomeFragment's views on the
 * main thread. Each callback returns at once when the fragment has no binding. updateStatus shows
 * upload and download speeds when traffic data is present. It then compares two cached values with
 * their stored ones and ends the process if either differs. onConnected and onDisconnected both
 * run titleUpdateCoroutine.
 */
package app.xboard.ui

import androidx.lifecycle.lifecycleScope
import com.xb.xboardnext.MainActivity
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.sfa.utils.CommandClient
import io.nekohasekai.sfa.utils.FileUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class ServiceCommandHandler(
    private val fragment: HomeFragment,
) : CommandClient.Handler {

    override fun updateStatus(status: StatusMessage) {
        // binding is read once, before the launch, so the coroutine keeps using that instance.
        val binding = fragment.binding ?: return
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            if (status.trafficAvailable) {
                // Each speed is the formatted byte count followed by /s.
                binding.uplinkText.text = Libbox.formatBytes(status.uplink) + "/s"
                binding.downlinkText.text = Libbox.formatBytes(status.downlink) + "/s"
                // the cached config must match the stored one, otherwise the app exits
                try {
                    val cached = (fragment.activity as MainActivity?)?.getCacheData(FileUtil.config, "xbconf_xb")
                    val expected = (fragment.activity as MainActivity?)?.getXbData("uu%s%s".format("id", 6))
                    // The process exits only when a stored value exists and differs from the
                    // cache. An empty or missing stored value skips the check, while a null cached
                    // value against a non-empty stored one still exits.
                    if (cached != expected && !expected.isNullOrEmpty()) {
                        exitProcess(0)
                    }
                } catch (e: Exception) {
                    // A failure while reading either value is printed and skips only that check,
                    // so later updates still run.
                    e.printStackTrace()
                }
                // This is the same check for the oss cache, against the stored key formatted with
                // 7.
                try {
                    val cached = (fragment.activity as MainActivity?)?.getCacheData(FileUtil.oss, "xboss_xb")
                    val expected = (fragment.activity as MainActivity?)?.getXbData("uu%s%s".format("id", 7))
                    if (cached != expected && !expected.isNullOrEmpty()) {
                        exitProcess(0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    override fun onDisconnected() {
        val binding = fragment.binding ?: return
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            // A lost status stream resets both speed texts the same way a new connection does.
            titleUpdateCoroutine(binding, fragment)
        }
    }
    override fun onConnected() {
        val binding = fragment.binding ?: return
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            titleUpdateCoroutine(binding, fragment)
        }
    }
}
