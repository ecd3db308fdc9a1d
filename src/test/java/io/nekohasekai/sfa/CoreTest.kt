/*
 * Robolectric tests of the core layer under the app. One runs `VPNService` through a whole start
 * and stop and checks every status a `ServiceConnection` reports, in order. The other checks how
 * `ProfileManager` hands out ids, lists profiles and deletes their files. `profile` writes a small
 * config to the app's configs folder and returns an unsaved `Profile`. `waitFor` polls by idling
 * the main looper.
 */
package io.nekohasekai.sfa

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import io.nekohasekai.sfa.bg.BoxService
import io.nekohasekai.sfa.bg.ServiceConnection
import io.nekohasekai.sfa.bg.VPNService
import io.nekohasekai.sfa.constant.Status
import io.nekohasekai.sfa.database.Profile
import io.nekohasekai.sfa.database.ProfileManager
import io.nekohasekai.sfa.database.Settings
import io.nekohasekai.sfa.database.TypedProfile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CoreTest {
    /**
     * A minimal config with only known top-level keys, typed outbounds with unique tags, and a
     * selector whose members exist, so the stub core accepts it.
     */
    private val config = """{"inbounds":[{"type":"tun","tag":"tun-in"}],"outbounds":[
        {"type":"selector","tag":"节点选择","outbounds":["a","direct"]},{"type":"direct","tag":"a"},{"type":"direct","tag":"direct"}]}"""

    private fun profile(name: String): Profile {
        // The file name comes from `nextFileID` and the order from `nextOrder`, both read before
        // `create` stores the profile.
        val file = File(RuntimeEnvironment.getApplication().filesDir, "configs/${ProfileManager.nextFileID()}.json")
        file.parentFile!!.mkdirs()
        file.writeText(config)
        return Profile(name = name, typed = TypedProfile(file.path)).also { it.userOrder = ProfileManager.nextOrder() }
    }

    @Test
    fun vpnServiceReachesStartedAndStopped() {
        val app = RuntimeEnvironment.getApplication()
        Settings.selectedProfile = ProfileManager.create(profile("p")).id
        Settings.rebuildServiceMode()
        val controller = Robolectric.buildService(VPNService::class.java).create()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, VPNService::class.java), controller.get().onBind(Intent())
        )
        val seen = mutableListOf<Status>()
        val connection = ServiceConnection(app, object : ServiceConnection.Callback {
            override fun onServiceStatusChanged(status: Status) {
                seen += status
            }
        })
        connection.reconnect()
        // The first status a reconnect reports is Stopped; `startCommand(0, 0)` then delivers the
        // start that Robolectric does not run by itself.
        waitFor { seen == listOf(Status.Stopped) }
        controller.startCommand(0, 0)
        waitFor { seen.last() == Status.Started }
        BoxService.stop()
        waitFor { seen.last() == Status.Stopped }
        // Exactly five statuses, with no repeats, from connection to stop.
        assertEquals(listOf(Status.Stopped, Status.Starting, Status.Started, Status.Stopping, Status.Stopped), seen)
    }

    private fun waitFor(condition: () -> Boolean) {
        // 250 rounds of 20 ms give roughly five seconds, plus the time spent idling, before it
        // throws.
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun profilesKeepIdsAndOrder() {
        val a = ProfileManager.create(profile("a"))
        val b = ProfileManager.create(profile("b"))
        val c = ProfileManager.create(profile("c"))
        // Ids start at 1 in each test's fresh database.
        assertEquals(listOf(1L, 2L, 3L), listOf(a.id, b.id, c.id))
        ProfileManager.delete(b)
        assertEquals(listOf("a" to 1L, "c" to 3L), ProfileManager.list().map { it.name to it.id })
        assertEquals(false, File(b.typed.path).exists())
        // Id 2, freed by deleting `b`, is not reused; the next profile gets 4.
        assertEquals(4L, ProfileManager.create(profile("d")).id)
    }
}
