/*
 * Runs one of many small jobs chosen by kind, and each branch casts owner and payload to its own
 * types. The two objects given at construction must match what that kind's branch expects, or run
 * throws ClassCastException. Kinds 5 and 13 run a Runnable and then always make a follow-up call,
 * and any kind without its own branch cancels work by UUID. Kind 17 and the UUID branch both lock
 * their processor's k field before they touch its collections.
 */
package app.work

import Q4.p_2
import R5.k_2
import T5.h_2
import U0.H_2
import V4.e_2
import android.graphics.Typeface
import android.util.LongSparseArray
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.activity.ComponentActivity
import androidx.fragment.app.e0_2
import androidx.fragment.app.g0_2
import androidx.room.S_2
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.BottomDockView
import com.xb.xboardnext.web.JsonUtil
import app.support.g_2
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import o2.v_2
import t3.t_2
import app.util.i5_2
import u5.l_2
import v2.f_2
import app.compat2.i_2
import app.compat2.j

class DispatchTaskLib : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val owner: Any?
    @JvmField
    val payload: Any?

    constructor(kind: Int, owner: Any?, payload: Any?) {
        this.kind = kind
        this.owner = owner
        this.payload = payload
    }

    /**
     * Same three fields in another argument order; the list becomes the payload.
     */
    constructor(list: List<*>?, owner: Any?, kind: Int) : this(
        kind = kind,
        owner = owner,
        payload = list
    )

    /**
     * Fixes kind 4, with the work list as owner and the entry to remove as payload.
     */
    constructor(work: ArrayList<*>?, toRemove: e0_2?, l: androidx.fragment.app.l_2?) : this(
        kind = 4,
        owner = work,
        payload = toRemove
    )


    override fun run() {
        when (kind) {
            17 -> notifyListeners()
            0 -> {
                val cameraView = owner as i_2
                val list = payload as List<*>
                // A list that arrives after the executor in l is shut down is dropped rather than
                // handed on.
                if (!(cameraView.l as ExecutorService).isShutdown) {
                    (cameraView.j_2 as F2.c_2).invoke(list)
                }
            }
            18 -> {
                val fragment = owner as e_2
                val value = payload
                (fragment.j_2 as x2.c_2)
                    .C(value as p2.j, 3)
            }
            19 -> {
                val processor = owner as f_2
                val list1 = payload as List<u2.a_2>
                list1.forEach { it.a(processor.e) }
            }
            2 -> {
                val controller = owner as h_2
                val data = payload as U5.d_2
                controller.B(data)
            }
            6 -> {
                val activity = owner as ComponentActivity
                val callback = payload as d.H_2
                activity.lifecycle.a(g_2(0, callback, activity))
            }
            5 -> {
                val runnable = owner as Runnable
                val lock = payload as S_2
                // The finally block makes lock.c() run whether the runnable returns or throws, and
                // any exception still propagates.
                try {
                    runnable.run()
                } finally {
                    lock.c()
                }
            }
            7 -> {
                val pane = owner as d1.a_2
                val target = payload as Typeface
                pane.l(target)
            }
            1 -> {
                val recycler = owner as H_2
                val cachedViews = payload as Array<View>
                // A tag key of -1 turns its step off; otherwise each cached view is stamped with
                // System.nanoTime() under key p and has its key q tag cleared.
                if (recycler.p != -1) {
                    cachedViews.forEach { cachedView ->
                        cachedView.setTag(recycler.p, System.nanoTime())
                    }
                }
                if (recycler.q != -1) {
                    cachedViews.forEachIndexed { _, view -> view.setTag(recycler.q, null) }
                }
            }
            8 -> {
                val container = owner as BottomDockView
                val view = payload as View
                container.removeView(view)
            }
            3 -> {
                val view = owner as X.d_2
                val id = payload as LongSparseArray<*>
                i5_2.a(view, id)
            }
            13 -> {
                val latch = owner as p_2
                val finish = payload as Runnable
                try {
                    finish.run()
                } finally {
                    latch.a()
                }
            }
            4 -> {
                val work: ArrayList<Any?> = owner as ArrayList<Any?>
                val mBound = payload as e0_2
                // The containment check makes a repeated run do nothing: g0_2.b is called only by
                // the run that actually removed the entry.
                if (work.contains(mBound)) {
                    work.remove(mBound)
                    g0_2.b(mBound.c.L, mBound.a)
                }
            }
            14 -> {
                AbstractActivity.evaluateInitData(owner as WebView, payload as String)
            }
            else -> {
                val launcher = owner as p2.q_2
                val id = (payload as UUID).toString()
                val wm = launcher.c
                val dao = wm.g()
                val depDao = wm.b()
                val stack = t_2.i(id)
                // Depth-first walk from id: each popped id is handled, then the ids depDao.y
                // returns for it are pushed, so every id reachable from the start is visited.
                while (!stack.isEmpty()) {
                    val current = l_2.B(stack) as String
                    val s = dao.f(current)
                    // Ids whose state from dao.f is 3 or 4 skip the update, but the ids that
                    // follow from them are still walked.
                    if (s != 3 && s != 4) {
                        // Runs the DAO's shared update statement for this id inside a transaction
                        val db = dao.a
                        db.assertNotSuspendingTransaction()
                        val statementHolder = dao.d
                        val statement = statementHolder.a()
                        statement.r(1, current)
                        // The outer finally returns the statement to its holder even if the
                        // transaction fails; the inner finally always ends the transaction, which
                        // counts as successful only if u() returned.
                        try {
                            db.beginTransaction()
                            try {
                                statement.u()
                                db.setTransactionSuccessful()
                            } finally {
                                db.endTransaction()
                            }
                        } finally {
                            statementHolder.c(statement)
                        }
                    }
                    stack.addAll(depDao.y(current))
                }
                val processor = launcher.f
                // The add to processor.i and the call processor.b(id) run under processor.k as a
                // single step, and b's result is passed on to p2.d_2.e.
                val removed = synchronized(processor.k) {
                    v_2.e().a(p2.d_2.l, "Processor cancelling $id")
                    processor.i.add(id)
                    processor.b(id)
                }
                p2.d_2.e(id, removed, 1)
                // After the cancellation, each entry in launcher.e is called with the id.
                for (l in launcher.e as List<p2.f_2>) {
                    l.a(id)
                }
            }
        }
    }

    /**
     * Holds processor.k while it walks processor.j, giving every listener stopReason and false.
     */
    private fun notifyListeners() {
        val processor = owner as p2.d_2
        val stopReason = payload as j
        synchronized(processor.k) {
            for (listener in processor.j) {
                (listener as p2.a_2).b(stopReason, false)
            }

        }
    }
}
