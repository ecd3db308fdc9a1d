/*
 * One adapter object serves many callback interfaces: kind picks the behaviour for the calls that
 * branch on it, and target holds the one object each behaviour works on. Each method casts target
 * to the type it needs, so a call that doesn't match the stored object fails with a
 * ClassCastException. createInstance builds objects by reflection, and the result and error
 * callbacks forward to the QR analyzer and to Vendor. The other members handle window insets, a
 * global listener registry, a database helper, a drag handle and content sent by an input method.
 */
package app.adapter

import accessibility.Decorator
import allocation.Allocator
import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Parcelable
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.g0_2
import camera.AnalysisTarget
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import app.dispatch3.DispatchAdapter
import app.dispatch3.Insets
import events.EventListener
import functions.ResultHandler
import inputmethod.InputContentInfoImpl
import insets.InsetsCallback
import insets.InsetsDispatcher
import io.nekohasekai.libbox.Func
import io.nekohasekai.sfa.vendor.MLKitQRCodeAnalyzer
import io.nekohasekai.sfa.vendor.Vendor
import iterables.IterableUtil
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import nodes.DataContentNode
import nodes.RawContentNode
import nodes.TextContentNode
import nodes.TreeNode
import reflect.ReflectionUtil
import reflection.ReflectionHelper
import sqlite.Database
import sqlite.DatabaseFactory
import sqlite.MigrationContainer
import sqliteframework.DatabaseConfig
import state.ListenerRegistry
import support.OpenHelperConfiguration
import support.Visitor
import tasks.FailureListener
import tasks.SuccessListener
import traversal.TraversalListener
import viewcompat.ContentInfoBuilder
import viewcompat.ContentInfoBuilderImpl
import app.compat.Observer
import app.compat.ViewCompat
import app.compat.WindowInsets
import app.compat.WindowInsetsCompat

class TargetAdapterLib(
  @JvmField val kind: Int,
  @JvmField val target: Any,
) : InstanceFactory, Decorator,
  Func,
  Visitor, Observer,
    DatabaseFactory,
  SuccessListener,
  FailureListener, TraversalListener {
  /**
   * Kind 0 treats target as a Constructor and calls it with no arguments. Every other kind treats
   * target as a Class and hands it to Allocator.newInstance. Each failure is rethrown as a
   * RuntimeException that names the constructor or the type.
   */
  override fun createInstance(): Any = when (kind) {
    0 -> {
      val constructor = target as Constructor<*>
      try {
        constructor.newInstance(*arrayOfNulls<Any>(0))
      } catch (e: InstantiationException) {
        throw RuntimeException("Failed to invoke constructor '" + ReflectionUtil.constructorToString(constructor) + "' with no args", e)
      } catch (e: InvocationTargetException) {
        // The cause passed on is the constructor's own exception rather than the reflective
        // wrapper, so the stack trace shows what was thrown inside the constructor.
        throw RuntimeException("Failed to invoke constructor '" + ReflectionUtil.constructorToString(constructor) + "' with no args", e.cause)
      } catch (e: IllegalAccessException) {
        val helper: ReflectionHelper = ReflectionUtil.helper
        throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e)
      }
    }
    else -> {
      val rawType = target as Class<*>
      try {
        Allocator.newInstance(rawType)
      } catch (e: Exception) {
        throw RuntimeException("Unable to create instance of $rawType. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
      }
    }
  }
    /**
     * Kind 11 sends the result to the QR analyzer's success handler, with target as the analysis
     * target. Every other kind passes it to Vendor.handleResult, with target as the handler.
     */
    override fun onResult(result: Any?) {
        when (kind) {
            11 -> MLKitQRCodeAnalyzer.handleSuccess(target as AnalysisTarget, result)
            else -> Vendor.handleResult(target as ResultHandler, result)
        }
    }
    /**
     * This method does not branch on kind: target must be an MLKitQRCodeAnalyzer whatever kind was
     * given.
     */
    override fun onError(exception: Exception) {
        MLKitQRCodeAnalyzer.handleFailure(target as MLKitQRCodeAnalyzer, exception)
    }
    /**
     * When this object is invoked as a libbox Func, it cancels the CancellationSignal held in
     * target.
     */
    override fun invoke() {
        (target as CancellationSignal).cancel()
    }
  /**
   * Appends the text of text, data and raw content nodes to the StringBuilder in target. A node of
   * any other type adds nothing, and i is not read.
   */
  override fun appendText(i: Int, char: TreeNode) {
    val builder = target as StringBuilder
    when (char) {
        is TextContentNode -> builder.append(char.text())
        is DataContentNode -> builder.append(char.text())
        is RawContentNode -> builder.append(char.text())
    }
  }
    override fun skipPart(i: Int, char: TreeNode) {
        // No-op
    }
  /**
   * Combines the two inset type masks with Insets.max, once for visible insets and once ignoring
   * visibility, and compares both results with the values stored on the dispatcher. When neither
   * has changed, no callback is visited. In every case the incoming insets are returned unchanged,
   * so the rest of the view hierarchy still receives them.
   */
  override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    val listenerInfo = target as InsetsDispatcher
    val listeners = listenerInfo.callbacks
    val compatInsets: WindowInsets = insets.impl
    val systemWindowInsets = Insets.max(compatInsets.getInsets(519), compatInsets.getInsets(64))
    val ignoringVisibilityInsets = Insets.max(compatInsets.getInsetsIgnoringVisibility(519), compatInsets.getInsetsIgnoringVisibility(64))
    if (systemWindowInsets != listenerInfo.systemInsets || ignoringVisibilityInsets != listenerInfo.ignoringVisibilityInsets) {
      listenerInfo.systemInsets = systemWindowInsets
      listenerInfo.ignoringVisibilityInsets = ignoringVisibilityInsets
      // Callbacks are visited from last to first, and a callback whose types list is empty is
      // passed over.
      for (i in listeners.size - 1 downTo 0) {
        val callback = listeners[i] as InsetsCallback
        val types = callback.types
        val lastIndex = types.size - 1
        // Any registered type leads to the thrown error
        if (lastIndex >= 0) {
          throw g0_2.g(lastIndex, types)
        }
      }
    }
    return insets
  }
    // Removes the first occurrence of the listener from the registry
    fun removeItem() {
        val listener = target as EventListener
        val keyField = ListenerRegistry.lock
        // The list is rebuilt and its reference replaced under the registry lock, so the old list
        // object is never changed for code that still holds it. Example: items [a, b, a] with
        // listener a become [b, a].
        synchronized(keyField) {
            val items = ListenerRegistry.listeners
            val listenerSet = ArrayList<Any?>(IterableUtil.collectionSizeOrDefault(items, 10))
            var removed = false
            for (item in items) {
                val shouldRemove = !removed && item == listener
                if (shouldRemove) {
                    removed = true
                }
                if (!shouldRemove) {
                    listenerSet.add(item)
                }
            }
            ListenerRegistry.listeners = listenerSet
        }
    }
  /**
   * A null name and an empty name are both rejected before the helper is built. The context comes
   * from target and the migration container from the configuration's callback.
   */
  override fun createOpenHelper(configuration: OpenHelperConfiguration): Database {
    val context = target as Context
    val name = configuration.name as String?
    val migrationContainer = configuration.callback as MigrationContainer
    if (name == null || name.length == 0) {
      throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
    }
      else {
      return DatabaseConfig(context, name, migrationContainer, true, true)
    }
  }
    /**
     * Returns whatever the drag handle's a() returns; v is not read.
     */
    override fun onTouch(v: View): Boolean {
        val dragHandleView = target as BottomSheetDragHandleView
        val companion = BottomSheetDragHandleView.t
        return dragHandleView.a()
    }
    /**
     * Delivers content that an input method committed to the edit text held in target.
     */
    fun performReceiveContent(inputContentInfo: com.google.android.material.appbar.i_2, flags: Int, bundle: Bundle?): Boolean {
        var extras = bundle
        val editText = target as AppCompatEditText
        // On API 25 and later, when bit 1 of flags is set, read permission for the content is
        // requested first. If that throws, the content is refused and false is returned. The
        // wrapped info is then put into a copy of the extras, so the bundle the caller passed
        // stays unchanged.
        if (Build.VERSION.SDK_INT >= 25 && (flags and 1) != 0) {
            try {
                (inputContentInfo.i as InputContentInfoImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val parcelable = (inputContentInfo.i as InputContentInfoImpl).unwrap() as Parcelable?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable(
                "androidx.core.view.extra.INPUT_CONTENT_INFO",
                parcelable
            )
        }
        val info = inputContentInfo.i as InputContentInfoImpl
        val clipData = ClipData(info.getDescription(), ClipData.Item(info.getContentUri()))
        // API 31 and later build the payload with DispatchAdapter, older versions with the compat
        // builder; both receive the clip and the same source value 2.
        val builder: ContentInfoBuilder = if (Build.VERSION.SDK_INT >= 31) {
            DispatchAdapter(clipData, 2)
        } else {
            ContentInfoBuilderImpl().apply {
                clip = clipData
                source = 2
            }
        }
        builder.setLinkUri(info.getLinkUri())
        builder.setExtras(extras)

        // Returns true only when ViewCompat.performReceiveContent returns null for the built
        // payload.
        return ViewCompat.performReceiveContent(editText, builder.build()) == null
    }
}
