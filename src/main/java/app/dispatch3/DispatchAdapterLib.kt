/*
 * One class serves many single-callback roles. They include corner-size mapping, content-provider
 * queries, a binder call, content-info building, pager and menu callbacks, markup text gathering,
 * depth-sorted node sets, pointer-change building and task completion. Each constructor sets kind
 * and target. Each interface method casts target to the type its role expects, so calling a method
 * from another role throws on the cast. The kind-only constructor picks target's type from kind,
 * while the other constructors fix kind themselves.
 */
package app.dispatch3

import accessibility.NodeInfo
import accessibility.NodeProvider
import accessibility.NodeProvider26
import accessibility.ViewCommand
import android.app.Activity
import android.content.ClipData
import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.graphics.Region
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.AndroidComposeView
import androidx.fragment.app.L_2
import androidx.viewpager2.widget.ViewPager2
import binder.BaseProxy
import binder.ParcelUtil
import checks.Checks
import collection.LongSparseMap
import com.google.gson.Gson
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.web.JsonUtil
import di.Memoizer
import di.ValueProvider
import fonts.ContentQuery
import insets.InsetsControllerLegacy
import io.nekohasekai.sfa.ui.shared.AbstractActivity
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import layout.DepthComparator
import layout.LayoutNode
import layout.NodeSet
import listeners.PositionListener
import markup.MarkupElement
import markup.MarkupNode
import markup.MarkupText
import menu.MenuBuilderCallback
import menu.MenuCallback
import menu.MenuModel
import menu.SubMenu
import modules.ModuleProvider
import pointer.PointerChange
import pointer.PointerData
import pointer.PointerEventData
import remote.RemoteCall
import service.ResultCallback
import service.ServiceApi
import service.ServiceClient
import service.ServiceProxy
import service.ServiceRequest
import shape.CornerSize
import shape.CornerSizeOperator
import shape.OffsetCornerSize
import shape.RelativeCornerSize
import shape.ShapedDrawable
import shared.BoundResult
import shared.BoundTask
import shared.BoundTriple
import shared.EventBatch
import shared.PagerRef
import tasks.PendingTask
import tasks.SuccessListener
import tasks.TaskHolder
import tasks.TaskSource
import traversal.NodeVisitor
import viewcompat.ContentInfoBuilder
import viewcompat.ContentInfoData
import viewcompat.InsetsController30
import viewcompat.MenuProvider

/**
 * Multi-purpose adapter; [kind] selects which role the instance plays and what [target] holds.
 */
@Suppress("UNCHECKED_CAST")
open class DispatchAdapterLib :
        CornerSizeOperator,
        ContentQuery,
        RemoteCall,
        ContentInfoBuilder,
        ViewCommand,
        MenuCallback,
        PositionListener,
        MenuBuilderCallback,
        ValueProvider,
        NodeVisitor,
        SuccessListener {
    /**
     * Every constructor sets kind once. The kind-only constructor uses it to choose target, and
     * toString reads it.
     */
    @JvmField
    val kind: Int

    /**
     * The (kind, flag) constructor leaves this null, and any method that then casts it to a
     * non-null type throws.
     */
    @JvmField
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * target must be a DispatchAdapter whose own target is a Context or null; that inner value is
     * returned.
     */
    override fun get(): Any? {
        return (target as DispatchAdapter).target as Context?
    }

    override fun accept(client: Any?, source: Any?) {
        val serviceClient = client as ServiceClient
        val taskSource = source as TaskSource
        // The parcel is written as the callback interface, then the request, then a null binder.
        // The receiving side reads the fields in that order, so reordering these writes breaks the
        // call.
        val callback = ResultCallback(taskSource, 1)
        val proxy: BaseProxy = serviceClient.q() as ServiceProxy
        val request = target as ServiceRequest
        val parcel = proxy.obtainData()
        ParcelUtil.writeInterface(parcel, callback)
        ParcelUtil.writeParcelable(parcel, request)
        parcel.writeStrongBinder(null)
        proxy.transact(parcel, 2)
    }

    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        // Closing a sub menu also closes the root of its parent menu, with false passed, before
        // the presenter's callback is told.
        if (menu is SubMenu) {
            menu.parentMenu.rootMenu().close(false)
        }
        val callback: MenuCallback? = (target as androidx.appcompat.widget.a_2).l
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun build(): ContentInfoData {
        // Builds the platform ContentInfo from the accumulated builder and wraps the result.
        return ContentInfoData(com.google.android.material.appbar.i_2((target as ContentInfo.Builder).build()))
    }

    override fun head(depth: Int, node: MarkupNode?) {
        // Text nodes are appended in normalised form. An element adds one space before itself only
        // when three things hold: text has already been gathered, that text does not end in
        // whitespace, and the element's tag has options bit 4 set or is a br. Example: "Hello"
        // followed by a br gives "Hello ".
        val accum = target as StringBuilder
        if (node is MarkupText) {
            MarkupElement.appendNormalisedText(accum, node)
            return
        }
        if (node is MarkupElement) {
            if (accum.length > 0 && ((node.tag.options and 4) != 0 || node.nameIs("br")) && !MarkupText.lastCharIsWhitespace(accum)) {
                accum.append(' ')
            }
        }
    }

    override fun close() {
        // A null client, which the Context and Uri constructor can leave, is skipped.
        val client = target as ContentProviderClient?
        client?.close()
    }

    /**
     * Page state, selection and scroll callbacks do nothing in this role.
     */
    override fun onStateChanged(state: Int) {}

    override fun apply(cornerSize: CornerSize?): CornerSize? {
        // Relative sizes pass through unchanged. Any other size is wrapped with an offset of minus
        // the stroke inset, so an inset of 2 gives an offset of -2.
        if (cornerSize is RelativeCornerSize) {
            return cornerSize
        }
        return OffsetCornerSize(-(target as ShapedDrawable).strokeInset(), cornerSize)
    }

    override fun perform(view: View): Boolean {
        val pager = view as ViewPager2
        val pagerRef = target as PagerRef
        // The next index comes from the view passed in, but it is set on the pager held by
        // pagerRef, and only when that pager's x is true. true is returned either way.
        val nextItem = pager.currentItem + 1
        val ownPager = pagerRef.pager as ViewPager2
        if (ownPager.x) {
            ownPager.b(nextItem)
        }
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selectionArgs: Array<String>?): Cursor? {
        val client = target as ContentProviderClient? ?: return null
        return try {
            // The selection is fixed as "query = ?", so selectionArgs supply its single
            // placeholder. A null client returns null, and a RemoteException is logged and also
            // gives null.
            client.query(uri, projection, "query = ?", selectionArgs, null, null)
        } catch (e: RemoteException) {
            Log.w("FontsProvider", "Unable to query the content provider", e)
            null
        }
    }

    /**
     * The result is ignored; success only completes the task held by target's source.
     */
    override fun onSuccess(result: Any?) {
        ((target as TaskHolder).source as TaskSource).task.complete()
    }

    override fun onOpenSubMenu(menu: MenuModel): Boolean {
        val presenter = target as androidx.appcompat.widget.a_2
        // The presenter's own j menu is refused. For any other sub menu, its item id is stored in
        // F before the callback, if there is one, decides.
        if (menu === presenter.j) {
            return false
        }
        presenter.F = (menu as SubMenu).menuItem.id
        val callback: MenuCallback? = presenter.l
        if (callback != null) {
            return callback.onOpenSubMenu(menu)
        }
        return false
    }

    override fun onSelected(position: Int) {}

    override fun setLinkUri(uri: Uri?) {
        (target as ContentInfo.Builder).setLinkUri(uri)
    }

    override fun tail(depth: Int, node: MarkupNode?) {
        val accum = target as StringBuilder
        if (node is MarkupElement) {
            val next = node.nextSibling()
            // Mirrors head on the way out. After an element whose tag has options bit 4 set, a
            // space is added when the next sibling is text, or an element without that bit, and
            // the gathered text does not end in whitespace. A null next sibling adds nothing.
            if ((node.tag.options and 4) == 0) {
                return
            }
            if (next !is MarkupText) {
                if (next !is MarkupElement) {
                    return
                }
                if ((next.tag.options and 4) != 0) {
                    return
                }
            }
            if (!MarkupText.lastCharIsWhitespace(accum)) {
                accum.append(' ')
            }
        }
    }

    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        return false
    }

    override fun onScrolled(position: Int, offset: Float) {}

    override fun setFlags(flags: Int) {
        (target as ContentInfo.Builder).setFlags(flags)
    }

    override fun onMenuModeChange(menu: MenuModel) {
        val toolbar = target as Toolbar
        val presenter = toolbar.h_3.A
        // Each provider's a.s() runs only when there is no presenter or its f() is false. The
        // toolbar's V callback is told of the mode change either way.
        if (presenter == null || !presenter.f()) {
            for (provider in toolbar.N.b as CopyOnWriteArrayList<MenuProvider>) {
                (provider as L_2).a.s()
            }
        }
        val callback = toolbar.V
        callback?.p(menu)
    }

    fun add(node: LayoutNode) {
        // Adding or removing an unattached node throws through Checks.throwIllegalState before the
        // set is touched.
        if (!node.isAttached()) {
            Checks.throwIllegalState("DepthSortedSet.add called on an unattached node")
        }
        (target as NodeSet).add(node)
    }

    /**
     * The defaults add no extra data, create no node info, find no focus and handle no action.
     * Subclasses can override these open methods.
     */
    open fun addExtraData(virtualViewId: Int, info: NodeInfo, extraDataKey: String, arguments: Bundle?) {}

    open fun createNodeInfo(virtualViewId: Int): NodeInfo? {
        return null
    }

    override fun setExtras(extras: Bundle?) {
        (target as ContentInfo.Builder).setExtras(extras)
    }

    open fun findFocus(focus: Int): NodeInfo? {
        return null
    }

    override fun toString(): String {
        return when (kind) {
            // Only kind 19, whose target is the node set, prints the set's contents.
            19 -> (target as NodeSet).toString()
            else -> super.toString()
        }
    }

    open fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    // Builds pointer changes from the batch; target keeps the last known down pointers by id.
    fun toPointerEvent(batch: EventBatch, view: AndroidComposeView): BoundResult {
        val previous = target as LongSparseMap
        val events = batch.changes as List<*>
        val changes = LongSparseMap(events.size)
        val size = events.size
        for (index in 0 until size) {
            val event = events[index] as PointerEventData
            val id = event.id
            // An id with no stored entry uses the event's own uptime and position as its previous
            // values and counts as previously up.
            val data = previous.get(id) as PointerData?
            val previousUptime: Long
            val previousPosition: Long
            val previousDown: Boolean
            if (data == null) {
                previousUptime = event.uptime
                previousPosition = event.position
                previousDown = false
            } else {
                previousUptime = data.uptime
                previousDown = data.down
                // The stored position is in screen coordinates and goes through view.H before it
                // enters the change.
                previousPosition = view.H(data.positionOnScreen)
            }
            val changeId = event.id
            changes.put(changeId, PointerChange(changeId, event.uptime, event.position, event.down, event.pressure, previousUptime, previousPosition, previousDown, event.type, event.issuesEnterExit, event.historical, event.scrollDelta))
            val down = event.down
            // Down pointers are kept with their screen position for the next batch, and up
            // pointers are dropped. Example: id 3 down at 10 and then moved at 20 gives a previous
            // uptime of 10 and previous down true on the second batch. After its up event the id
            // has no entry, so a later press starts fresh.
            if (down) {
                previous.put(id, PointerData(event.uptime, event.positionOnScreen, down))
            } else {
                previous.remove(id)
            }
        }
        // The changes are returned bound to the batch they came from.
        return BoundResult(17, changes, batch)
    }

    fun remove(node: LayoutNode): Boolean {
        if (!node.isAttached()) {
            Checks.throwIllegalState("DepthSortedSet.remove called on an unattached node")
        }
        return (target as NodeSet).remove(node)
    }

    /**
     * target is left null here.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(api: ServiceApi, request: ServiceRequest) {
        // Kind 8 stores only the request, which accept writes into the parcel.
        kind = 8
        target = request
    }

    constructor(source: DispatchAdapter) {
        kind = 22
        // Each provider is memoized and built from the ones before it, and all of them share
        // contextHolder, a kind 21 wrapper of source. target ends up as the memoized top of this
        // chain.
        val contextHolder = DispatchAdapter(21, source)
        val first = Memoizer.memoize(ModuleProvider(contextHolder, 1))
        val second = Memoizer.memoize(BoundTask(22, contextHolder, first))
        val third = Memoizer.memoize(ModuleProvider(contextHolder, 0))
        val fourth = Memoizer.memoize(BoundTriple(second, third, contextHolder, 28))
        target = Memoizer.memoize(com.google.android.material.appbar.i_2(22, fourth))
    }

    constructor(view: View) {
        kind = 11
        // API 30 or higher gets an InsetsController30 bound to the view; older versions get the
        // legacy controller.
        if (Build.VERSION.SDK_INT >= 30) {
            val controller = InsetsController30(view)
            controller.view = view
            target = controller
        } else {
            target = InsetsControllerLegacy(view)
        }
    }

    constructor(insetsController: WindowInsetsController) {
        kind = 11
        // This controller wraps the given WindowInsetsController directly and has no view.
        val controller = InsetsController30(null)
        controller.insetsController = insetsController
        target = controller
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            // Kind 13 picks its node provider by whether the API level is 26 or higher. Kinds 19,
            // 24 and 28 get their own targets, and every other kind gets a LongSparseMap, the
            // store that toPointerEvent casts target to.
            13 -> {
                if (Build.VERSION.SDK_INT >= 26) {
                    target = NodeProvider26(this)
                } else {
                    target = NodeProvider(this)
                }
            }
            19 -> target = NodeSet(DepthComparator.instance)
            24 -> target = Region()
            28 -> target = PendingTask()
            else -> target = LongSparseMap(null)
        }
    }

    constructor(context: Context, uri: Uri) {
        kind = 6
        // The client can be null; query and close both handle that case.
        target = context.contentResolver.acquireUnstableContentProviderClient(uri)
    }

    constructor(data: ClipData, source: Int) {
        kind = 9
        // Kind 9 holds the platform ContentInfo.Builder that setLinkUri, setFlags, setExtras and
        // build act on.
        target = ContentInfo.Builder(data, source)
    }
}
