/*
 * Runs one of many small jobs on target, chosen by kind. The jobs include resuming a frame-clock
 * awaiter, delivering snapshot change notifications, building database helpers and DAOs, and
 * adding a lifecycle observer. Others build a loading-spinner animator, send an HTTP/2 ping,
 * enqueue a chain of work, or cancel pending jobs before rescheduling work. Each branch casts
 * target to the type it needs, so a mismatched kind and target throws ClassCastException. Branches
 * that act by side effect return Unit; the others return what they build or fetch.
 */
package app.dispatch2

import android.animation.ObjectAnimator
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.os.Build
import android.view.ViewParent
import android.view.animation.LinearInterpolator
import androidx.work.impl.WorkDatabase
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.LoadingView
import http2.Http2Session
import http2.StreamError
import io.nekohasekai.sfa.bg.ServiceNotification
import io.nekohasekai.sfa.database.ProfileDatabase_Impl
import io.nekohasekai.sfa.database.preference.KeyValueDatabase_Impl
import java.io.File
import java.io.IOException
import java.util.HashSet
import java.util.concurrent.Callable
import javax.net.ssl.SSLPeerUnverifiedException
import jobs.JobErrors
import jobscheduling.JobSchedulerHelper
import jobscheduling.JobSchedulers
import lifecyclestate.StateObserver
import lifecyclestate.StateOwner
import refs.ValueRef
import snapshot.ChangeObserver
import snapshot.ObservedScope
import sqlitehelper.LazyOpenHelper
import sqlitehelper.OpenHelper
import workmodel.DatabaseOpener
import workruntime.SchedulerSupport
import workruntime.WorkChain
import workruntime.WorkRuntime
import worktasks.ContinuationLimits
import worktasks.ContinuationProcessor

class SwitchRunnableLib(val kind: Int, val target: Any?) : () -> Any? {

    /**
     * Kind 3. Hands each changed value of each scope to that scope's onChanged and then clears the
     * values. The sendingNotifications flag is set and reset under the lock, so a nested call
     * skips delivery instead of running it a second time. The whole pass repeats for as long as
     * drainChanges() returns true.
     */
    private fun notifyChanges(): Any {
        val observer = target as ChangeObserver
        do {
            synchronized(observer.lock) {
                if (!observer.sendingNotifications) {
                    observer.sendingNotifications = true
                    try {
                        val scopes = observer.observedScopes
                        val content = scopes.content
                        val size = scopes.size
                        for (index in 0 until size) {
                            val scope = content[index] as ObservedScope
                            val changedValues = scope.changedValues
                            val onChanged = scope.onChanged
                            val elements = changedValues.elements
                            val metadata = changedValues.metadata
                            val lastIndex = metadata.size - 2
                            if (lastIndex >= 0) {
                                var group = 0
                                while (true) {
                                    var word = metadata[group]
                                    // Skip groups whose slots are all empty or deleted
                                    if (((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                        // As in the table scan above, every group before the last
                                        // has 8 slots and the last has 7. That is because (group -
                                        // lastIndex).inv() ushr 31 is 1 only when group equals
                                        // lastIndex.
                                        val slotCount = 8 - ((group - lastIndex).inv() ushr 31)
                                        for (slot in 0 until slotCount) {
                                            // A clear high bit marks an occupied slot
                                            if ((word and 0xffL) < 128L) {
                                                // The slot index is group times eight plus slot, so
                                                // group 1, slot 5 is elements[13].
                                                onChanged(elements[(group shl 3) + slot])
                                            }
                                            word = word shr 8
                                        }
                                        if (slotCount != 8) {
                                            break
                                        }
                                    }
                                    if (group == lastIndex) {
                                        break
                                    }
                                    group++
                                }
                            }
                            // Clearing after delivery means each value is handed over once per
                            // pass.
                            changedValues.clear()
                        }
                    } finally {
                        // Reset in finally, so an exception from a callback does not leave later
                        // calls skipping delivery.
                        observer.sendingNotifications = false
                    }
                }
            }
        } while (observer.drainChanges())
        return Unit
    }

    override fun invoke(): Any? = when (kind) {
        0 -> {
            target as ComposeScheduler
            // The awaiter is fetched and the state checked under stateLock, but the awaiter is
            // resumed only after the lock is released. A state at or below ShuttingDown throws a
            // cancellation carrying closeCause instead.
            val awaiter = synchronized(target.stateLock) {
                val next = target.nextFrameAwaiter()
                if ((target.state.value as SchedulerState) <= SchedulerState.ShuttingDown) {
                    throw JobErrors.cancellation(
                        "Recomposer shutdown; frame clock awaiter will never resume",
                        target.closeCause
                    )
                }
                next
            }
            // With a null awaiter, nothing is resumed.
            awaiter?.resumeWith(Result.success(Unit))
            Unit
        }
        6 -> androidx.lifecycle.P_2.g(target as androidx.lifecycle.a0_2)
        8 -> (target as Callable<*>).call()
        9 -> {
            target as androidx.room.P_2
            // The SQL comes from target.b() and is compiled on target.a; the compiled statement is
            // returned.
            val sql = target.b()
            target.a.compileStatement(sql)
        }
        // ":memory:" is SQLite's name for a database kept only in memory, with no file.
        1 -> (target as DatabaseOpener).open(":memory:")
        4 -> {
            (target as StateOwner).lifecycle.addObserver(StateObserver(0, target as StateOwner))
            Unit
        }
        12 -> {
            target as LoadingView
            // Builds a full-turn rotation that repeats forever at constant speed, 800 ms per turn.
            // The animator is returned, not started.
            ObjectAnimator.ofFloat(target, "rotation", 0f, 360f).apply {
                duration = 800
                repeatCount = android.animation.ValueAnimator.INFINITE
                interpolator = LinearInterpolator()
            }
        }
        // Returns target unchanged; the cast is the only check.
        2 -> target as ViewParent
        7 -> {
            (target as Runnable).run()
            Unit
        }
        11 -> target as List<*>
        5 -> {
            target as LazyOpenHelper
            val name = target.name
            // The no-backup directory is used only on API 23 or higher, with a non-null name and
            // useNoBackupDirectory set. Otherwise the name is passed as given, even when it is
            // null.
            if (Build.VERSION.SDK_INT >= 23 && name != null && target.useNoBackupDirectory) {
                val parent = File(target.context.getNoBackupFilesDir(), name)
                OpenHelper(
                    target.context,
                    parent.absolutePath,
                    ValueRef(25),
                    target.callback,
                    target.allowDataLossOnRecovery
                )
            } else {
                // The helper from either branch has write-ahead logging set from
                // writeAheadLoggingEnabled before it is returned.
                OpenHelper(
                    target.context,
                    name,
                    ValueRef(25),
                    target.callback,
                    target.allowDataLossOnRecovery
                )
            }.also { it.setWriteAheadLoggingEnabled(target.writeAheadLoggingEnabled) }
        }
        15 -> ServiceNotification.lazyValue(target as ServiceNotification)
        16 -> ProfileDatabase_Impl.createDao(target as ProfileDatabase_Impl)
        17 -> KeyValueDatabase_Impl.createDao(target as KeyValueDatabase_Impl)
        // Only SSLPeerUnverifiedException becomes an empty list. Any other exception from the
        // function propagates, and a result that is not a List fails the cast.
        10 -> try {
            (target as () -> Any?).invoke() as List<*>
        } catch (e: SSLPeerUnverifiedException) {
            emptyList<Any?>()
        }
        3 -> notifyChanges()
        18 -> {
            target as Http2Session
            try {
                // A failed ping write closes the whole session, with PROTOCOL_ERROR passed for
                // both codes.
                target.writer.writePing(2, 0, false)
            } catch (e: IOException) {
                target.close(StreamError.PROTOCOL_ERROR, StreamError.PROTOCOL_ERROR, e)
            }
            Unit
        }
        19 -> {
            target as WorkChain
            val workManager = target.workManager
            val dependencies = HashSet<String>()
            dependencies.addAll(target.ids)
            // A cycle exists when any of the chain's own ids appears among its prerequisites.
            // Example: ids {a} with prerequisites {b, a} throws, while prerequisites {b} passes.
            val reachable = WorkChain.prerequisitesFor(target)
            var hasCycle = false
            for (id in dependencies) {
                if (reachable.contains(id)) {
                    hasCycle = true
                    break
                }
            }
            if (hasCycle) {
                throw IllegalStateException("WorkContinuation has cycles ($target)")
            }
            dependencies.removeAll(target.ids)
            val database: WorkDatabase = workManager.database
            val configuration = workManager.configuration
            // The limit check and the processing run in one transaction. endTransaction in finally
            // rolls everything back unless setTransactionSuccessful was reached, so a throwing
            // check leaves nothing written.
            database.beginTransaction()
            val needsScheduling: Boolean
            try {
                ContinuationLimits.check(database, configuration, target)
                needsScheduling = ContinuationProcessor.process(target)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
            // Scheduling happens only after the transaction has ended, and only when process
            // reported that something needs scheduling.
            if (needsScheduling) {
                SchedulerSupport.schedule(configuration, workManager.database, workManager.schedulers)
            }
            Unit
        }
        else -> {
            // Any kind not matched above, 13 and 14 among them, lands here, so target must be a
            // WorkRuntime.
            target as WorkRuntime
            val database: WorkDatabase = target.database
            val sdkInt = Build.VERSION.SDK_INT
            // On API 23 or higher, pending jobs are cancelled before the database update and the
            // rescheduling. On API 34 or higher, cancelAll also runs on JobSchedulers.forContext.
            if (sdkInt >= 23) {
                val context = target.context
                if (sdkInt >= 34) {
                    JobSchedulers.forContext(context).cancelAll()
                }
                val jobScheduler = context
                    .getSystemService("jobscheduler") as JobScheduler?
                val jobInfos = JobSchedulerHelper.pendingJobs(context, jobScheduler)
                // When pendingJobs returns null or an empty list, nothing is cancelled.
                if (jobInfos != null && !jobInfos.isEmpty()) {
                    val size = jobInfos.size
                    for (i in 0 until size) {
                        JobSchedulerHelper.cancelJob(jobScheduler, (jobInfos[i] as JobInfo).id)
                    }
                }
            }

            val dao = database.g()
            // The DAO's prepared update statement is acquired and run in its own transaction. It
            // is released in finally whether or not the update throws.
            dao.database.assertNotSuspendingTransaction()
            val acquire = dao.updateStatement.a()
            try {
                dao.database.beginTransaction()
                try {
                    acquire.executeUpdateDelete()
                    dao.database.setTransactionSuccessful()
                } finally {
                    dao.database.endTransaction()
                }
            } finally {
                dao.updateStatement.c(acquire)
            }
            // Scheduling runs last, after pending jobs have been cancelled and the update has
            // committed.
            SchedulerSupport.schedule(target.configuration, database, target.schedulers)
            Unit
        }
    }
}
