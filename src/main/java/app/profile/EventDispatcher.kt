/*
 * Bundles many unrelated Android callback roles into one class, where each constructor sets a
 * numeric type and an untyped delegate, and each method casts that delegate to the class it needs.
 * The delegate is the only state the methods share, so a method works only on an instance built
 * with a matching delegate; otherwise it fails at the cast. The get and onInsetsChanged methods
 * also branch on type to choose which delegate class to expect. The migration table is filled by
 * addMigration only after the Int constructor has created it for type 27.
 */
package app.profile

import accessibility.ViewCommand
import clock.TimeSource
import concurrent.Executor
import connection.ConnectionFactory
import db.FileHandle
import db.FileOpener
import app.text.FontApplyCallback
import graphics.Insets
import app.compat2.Provider
import install.InstallCallback
import menu.MenuBuilder
import menu.MenuCallback
import migration.Migration
import pool.ConnectionListener
import pool.ConnectionPool
import provision.Context2
import provision.Holder
import room.Stream
import scan.Listener
import data.Source
import sqlite.Database
import store.Clock
import store.Config
import store.EventStore
import sync.Binder
import tasks.Collection2
import textview.Presenter
import timing.Factory
import tracking.Tracker
import transport.Wrapper
import ui.Sheet
import ui.Typefaces
import app.util.ProfileData
import app.compat.Observer
import app.compat.ViewCompat
import app.compat.WindowInsetsCompat
import zoom.MatrixView

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.autofill.AutofillManager
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.coordinatorlayout.widget.c_2
import androidx.profileinstaller.ProfileInstallReceiver

import com.google.android.material.appbar.i_2
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingtoolbar.FloatingToolbarLayout
import com.google.android.material.internal.ScrimInsetsFrameLayout
import com.google.android.material.navigation.NavigationView

import java.util.TreeMap
import java.util.concurrent.TimeUnit

class EventDispatcher(@JvmField val type: Int, @JvmField var delegate: Any?) : ViewCommand, Sheet, Tracker,
    InstallCallback, FileOpener, Holder, Listener, Binder, Observer, events.Listener, FontApplyCallback, MenuCallback {

    /**
     * Files each migration in a two-level map, keyed first by start version and then by end
     * version in a TreeMap, so end versions stay sorted; migrations 1→2 and 1→3 share the inner
     * map under key 1, and a second 1→2 replaces the first after a warning.
     */
    fun addMigration(migration: Migration) {
        val start = migration.startVersion
        val end = migration.endVersion
        val targetMap = (delegate as MutableMap<Int, TreeMap<Int, Migration>>).getOrPut(start) { TreeMap() }
        if (targetMap.containsKey(end)) {
            Log.w("ROOM", "Overriding migration " + targetMap[end] + " with " + migration)
        }
        targetMap[end] = migration
    }

    override fun getHeight(): Int {
        // Measured height is only meaningful after the view has been measured.
        return (delegate as ExtendedFloatingActionButton).measuredHeight
    }

    override fun getContentWidth(): Int {
        val delegate = delegate as ExtendedFloatingActionButton
        // Removes the view's own padding, then adds W and a0, the values getPaddingStart and
        // getPaddingEnd return; a 200-wide view with padding 16 and 16, W 12 and a0 20 gives 200 -
        // 16 - 16 + 12 + 20 = 200.
        return delegate.measuredWidth - delegate.paddingStart - delegate.paddingEnd + delegate.W + delegate.a0
    }

    override fun openFile(fileName: String): FileHandle {
        // Wraps the writable database of the Database delegate, set by the type 11 constructor, in
        // a Stream handle.
        return Stream((delegate as Database).getWritableDatabase())
    }

    override fun logCompressedProfile() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    // Removes every stored event older than the store's maximum age.
    override fun execute(): Any? {
        val store = delegate as EventStore
        // Cutoff is the current wall-clock time minus maxAge; at time 10000 with maxAge 3000, rows
        // with timestamp_ms below 7000 are deleted, while a row at exactly 7000 is kept.
        val cutoff = store.wallClock.getTime() - store.settings.maxAge
        val database: SQLiteDatabase = store.getDatabase()
        // setTransactionSuccessful is reached only if delete returns, so endTransaction in the
        // finally block commits on success and rolls back if delete throws.
        database.beginTransaction()
        val deleted: Int
        try {
            deleted = database.delete("events", "timestamp_ms < ?", arrayOf(cutoff.toString()))
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // The deleted row count is returned boxed as Any?.
        return deleted
    }

    override fun dismiss(view: View): Boolean {
        val delegate = delegate as SwipeDismissBehavior<View>
        // Only when w accepts the view is it moved a full width sideways and made fully
        // transparent; otherwise nothing changes and false is returned.
        if (delegate.w(view)) {
            // Layout direction 1 is right-to-left.
            val isRtl = view.layoutDirection == 1
            // k 0 in RTL or k 1 in LTR slides left; a 300-wide view with k 0 in RTL is offset by
            // -300, and the same view in LTR by +300.
            val translation: Int = if ((delegate.k == 0 && isRtl) || (delegate.k == 1 && !isRtl)) {
                -view.width
            } else {
                view.width
            }
            ViewCompat.offsetLeftAndRight(view, translation)
            view.alpha = 0f
            return true
        }
        return false
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat, relativePadding: ui.Insets): WindowInsetsCompat {
        val delegate = delegate as BottomAppBar
        var changed = false
        // Each side is stored only when its flag (q0, r0 or s0) is set; a bottom change is stored
        // but never triggers the rebuild below.
        if (delegate.q0) {
            delegate.w0 = insets.getSystemWindowInsetBottom()
        }
        var paddingChanged: Boolean
        if (delegate.r0) {
            // Compares before assigning; reversing the order would make the change flag always
            // false.
            paddingChanged = delegate.y0 != insets.getSystemWindowInsetLeft()
            delegate.y0 = insets.getSystemWindowInsetLeft()
        } else {
            paddingChanged = false
        }
        if (delegate.s0) {
            val newRtl = delegate.x0 != insets.getSystemWindowInsetRight()
            delegate.x0 = insets.getSystemWindowInsetRight()
            changed = newRtl
        }
        if (paddingChanged || changed) {
            delegate.h0?.cancel()
            delegate.g0?.cancel()
            delegate.I()
            delegate.H()
        }
        return insets
    }

    override fun get(): Any {
        // Type 12 builds a Wrapper from the Context2 instance; any other type builds an EventStore
        // whose Config comes from a Provider delegate, so each call creates new objects.
        if (type == 12) {
            val context = (delegate as Context2).instance as Context
            val timeSource = TimeSource(7)
            val factory = Factory(7)
            return Wrapper(context, timeSource, factory)
        } else {
            val timeSource = TimeSource(7)
            val factory = Factory(7)
            val config = (delegate as Provider).get() as Config
            return EventStore(timeSource, factory, Clock.DEFAULT, config)
        }
    }

    override fun getFormat(): Int {
        return (delegate as ProfileData).format
    }

    override fun getPaddingEnd(): Int {
        return (delegate as ExtendedFloatingActionButton).a0
    }

    override fun getPaddingStart(): Int {
        return (delegate as ExtendedFloatingActionButton).W
    }

    override fun getBounds(): Rect? {
        // Takes the min and max of x and y over all points; (2,5) and (8,1) give Rect(2, 1, 8, 5).
        // Null points give null, and an empty array leaves the sentinel extremes in the Rect.
        val points = (delegate as ProfileData).points ?: return null
        var left = Int.MAX_VALUE
        var right = Int.MIN_VALUE
        var top = Int.MAX_VALUE
        var bottom = Int.MIN_VALUE
        for (point in points) {
            left = minOf(left, point.x)
            right = maxOf(right, point.x)
            top = minOf(top, point.y)
            bottom = maxOf(bottom, point.y)
        }
        return Rect(left, top, right, bottom)
    }

    override fun getName(): String {
        return (delegate as ProfileData).name
    }

    override fun getVersion(): Int {
        return (delegate as ProfileData).version
    }

    override fun onResult(code: Int, data: Any?) {
        // Codes without a case, such as 9, log an empty message.
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        // Codes 6, 7 and 8 are logged as errors with data as the throwable, so data must then be a
        // Throwable or null; all other codes are logged at debug level.
        if (code == 6 ||
            code == 7 ||
            code == 8
        ) {
            Log.e("ProfileInstaller", message, data as Throwable?)
        } else {
            Log.d("ProfileInstaller", message)
        }
        (delegate as ProfileInstallReceiver).setResultCode(code)
    }

    override fun getPoints(): Array<Point>? {
        return (delegate as ProfileData).points
    }

    override fun onNavigationItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
        delegate as NavigationView
        return false
    }

    override fun onInsetsChanged(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        // Type 16 copies insets into a FloatingToolbarLayout, type 23 into a
        // ScrimInsetsFrameLayout, and every other type into a CoordinatorLayout.
        if (type == 16) {
            val delegate = delegate as FloatingToolbarLayout
            // Insets are copied into m, n, p and o and applied by a only when at least one of h,
            // j, i or k is set.
            if (delegate.h || delegate.j || delegate.i || delegate.k) {
                val padding = insets.impl.getInsets(655)
                delegate.m = padding.bottom
                delegate.n = padding.top
                delegate.p = padding.right
                delegate.o = padding.left
                delegate.a()
            }
            return insets
        } else if (type == 23) {
            val delegate = delegate as ScrimInsetsFrameLayout
            // The rect is created once and then reused on later calls.
            if (delegate.i == null) {
                delegate.i = Rect()
            }
            val rect = delegate.i
            val impl = insets.impl
            rect.set(
                insets.getSystemWindowInsetLeft(),
                insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(),
                insets.getSystemWindowInsetBottom()
            )
            delegate.e(insets)
            // The view is marked as not drawing when the system window insets equal Insets.NONE or
            // h is null.
            delegate.setWillNotDraw(impl.getSystemWindowInsets() == Insets.NONE || delegate.h == null)
            delegate.postInvalidateOnAnimation()
            // Unlike the other branches, this one returns a consumed copy instead of the incoming
            // insets.
            return impl.consumeSystemWindowInsets()
        } else {
            val impl = insets.impl
            val delegate = delegate as CoordinatorLayout
            // Work is skipped when the insets equal the cached u; v records whether the top inset
            // is positive.
            if (delegate.u != insets) {
                delegate.u = insets
                val inset = insets.getSystemWindowInsetTop() > 0
                delegate.v = inset
                delegate.setWillNotDraw(!inset && delegate.background == null)
                if (!impl.isConsumed()) {
                    val childCount = delegate.childCount
                    for (i in 0 until childCount) {
                        val child = delegate.getChildAt(i)
                        // Children that fit system windows are offered the insets through their
                        // layout params' a, and the loop stops at the first that consumes them;
                        // with children A, B and C, if B consumes, C is skipped.
                        if (child.fitsSystemWindows && (child.layoutParams as c_2).a?.onApplyWindowInsets(delegate, child, insets)?.impl?.isConsumed() == true) {
                            break
                        }
                    }
                }
                delegate.requestLayout()
            }
            return insets
        }
    }

    override fun onTypefaceApplied(typeface: Typeface) {
        val delegate = delegate as Typefaces
        // Recalculation runs only when updateTypeface reports a change.
        if (delegate.updateTypeface(typeface)) {
            delegate.recalculate(false)
        }
    }

    override fun onMenuModeChanged(menu: MenuBuilder) {}

    fun notifyVisibilityChanged(view: View, virtualId: Int, isVisible: Boolean) {
        // The Autofill visibility call needs API level 27 or higher; on older levels this does
        // nothing.
        if (Build.VERSION.SDK_INT >= 27) {
            (delegate as AutofillManager).notifyViewVisibilityChanged(view, virtualId, isVisible)
        }
    }

    override fun createLayoutParams(): ViewGroup.LayoutParams {
        // Both -2 values are WRAP_CONTENT.
        return ViewGroup.LayoutParams(-2, -2)
    }

    fun scale(factor: Float, focusX: Float, focusY: Float) {
        val delegate = delegate as MatrixView
        // Zooming in is allowed only while the current scale is below maxScale, whereas zooming
        // out is always applied; at scale 3 with max 3, factor 1.2 is ignored and 0.8 applies.
        if (delegate.getScale() < delegate.maxScale || factor < 1.0f) {
            delegate.matrix.postScale(factor, factor, focusX, focusY)
            delegate.applyMatrix()
        }
    }

    /**
     * The items argument must be a List or null, or the cast fails.
     */
    fun buildFromList(items: Any?): Collection2 {
        delegate as Source
        return Collection2().apply { setResult(items as List<*>?) }
    }

    /**
     * Leaves the delegate null, so only methods that never touch the delegate can be used.
     */
    constructor(type: Int, marker: Boolean) : this(type, null)

    /**
     * Uses type 17 with the source as the delegate.
     */
    constructor(source: Source, mask: Int, flags: Int) : this(17, source)

    /**
     * Uses type 0 with a HashMap keyed by class as the delegate.
     */
    constructor(bindings: Set<*>) : this(0, HashMap<Class<*>, Any?>()) {
        for (binding in bindings as Set<Binding>) {
            val map = delegate as HashMap<Class<*>, Any?>
            map[BindingKey::class.java] = binding.value
        }
    }

    /**
     * Uses type 11, the delegate that openFile expects.
     */
    constructor(openHelper: Database) : this(11, openHelper)

    /**
     * Uses type 29 with a pool on the shared Executor.INSTANCE, minute time units and no listener,
     * passing the timeouts and flags to ConnectionFactory in the same order.
     */
    constructor(
        connectTimeout: Int,
        readTimeout: Int,
        writeTimeout: Int,
        pingInterval: Int,
        retryOnFailure: Boolean,
        fastFallback: Boolean,
        routes: i_2
    ) : this(
        29,
        ConnectionPool(
            Executor.INSTANCE,
            TimeUnit.MINUTES,
            ConnectionListener.NONE,
            ConnectionFactory(
                Executor.INSTANCE,
                connectTimeout,
                readTimeout,
                writeTimeout,
                pingInterval,
                retryOnFailure,
                fastFallback,
                routes
            )
        )
    )

    /**
     * Uses type 2 with a Presenter wrapping the given view.
     */
    constructor(view: TextView) : this(2, Presenter(view))

    // Type 27 holds the migration table used by addMigration.
    constructor(type: Int) : this(type, if (type == 27) LinkedHashMap<Int, TreeMap<Int, Migration>>() else null)
}
