/*
 * Robolectric tests that drive the support chat page (MyKefu) inside MainActivity against a Panel
 * that runs in the same process, started before each test and stopped after it. A test seeds rows
 * through ChatApi.fromService, opens the chat by logging in, switching to the fourth tab and
 * clicking its fourth list row, then acts on the page's views. It checks both the rendered rows
 * and what the panel's store holds, read back through ChatApi.conversation. Helpers advance the
 * main looper so that the page's one-second poll and its delayed scrolling can run, and they read
 * rows, send marks, long-press menu entries and the latest toast. The nested Picked provider
 * serves files so that the upload button's picker result can be replayed.
 */
package com.xb.xboardnext.ui.kefu

import android.app.Activity
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.xb.xboardnext.AppHost
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.R
import com.xb.xboardnext.ui.MyFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import okhttp3.OkHttpClient
import okhttp3.Request
import panel.ChatApi
import panel.Panel
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Base64
import java.util.Date
import java.util.Locale
import javax.imageio.ImageIO

/**
 * Android classes run on the JVM under shadows, and the main looper only moves when settle or
 * pollUntil advances it.
 */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {
    /**
     * Each test gets its own panel from AppHost.startPanel and stops it in tearDown; the resend
     * test also stops and restarts it on the same port.
     */
    private lateinit var panel: Panel

    @Before fun setUp() { panel = AppHost.startPanel() }
    @After fun tearDown() { panel.stop() }

    /** The service writes to the user, msAgo before now. */
    private fun service(msg: String, msAgo: Long = 0, fileMsg: String? = null): JsonObject {
        // fromService stores a row as if the service had written it. Its ctime is then moved back
        // by msAgo, so 24 * 3_600_000 places it a day earlier and the page files it under the
        // previous day's header. The edits are made holding panel.store's monitor, as every store
        // edit in this class is.
        val row = ChatApi.fromService(panel, EMAIL, msg)
        synchronized(panel.store) {
            row.addProperty("ctime", row.get("ctime").asLong - msAgo)
            // This reads ctime after the shift, so utime equals the moved time and not the
            // original one.
            row.addProperty("utime", row.get("ctime").asLong)
            // fileMsg is a JSON string that describes an attachment (name, type, fileSize,
            // downFlag), as the video and zip tests pass it.
            if (fileMsg != null) row.addProperty("fileMsg", fileMsg)
        }
        // The stored row object is returned so that a test can read its id, as the reply test
        // does.
        return row
    }

    /**
     * What the panel holds for this user's conversation, used to confirm what the page actually
     * sent.
     */
    private fun rows() = ChatApi.conversation(panel.store, EMAIL)

    /** Logged in, My tab, fourth row: the support chat, once its first page (of shown rows) has come. */
    private fun openChat(shown: Int = rows().size): MyKefu {
        // With a saved login, MainActivity logs in by itself on start. waitFor returns whether the
        // condition came true in time.
        AppHost.saveLogin(EMAIL, PASSWORD)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(AppHost.waitFor { main.isLogin() })
        // Clicking content4 shows the My tab, which is fragments[3].
        main.findViewById<View>(R.id.content4).performClick()
        val tab = main.fragments[3] as MyFragment
        AppHost.waitFor { tab.isVisible }
        val list = tab.requireView().findViewById<ListView>(R.id.list_view)
        // The clicked view is a fresh one built by the adapter for position 3, so the list's item
        // click handler sees position and id 3.
        list.performItemClick(list.adapter.getView(3, null, list), 3, 3L)
        lateinit var kefu: MyKefu
        // The wait ends only when a visible MyKefu exists, its progressBar2 is gone and it holds
        // exactly shown messages. shown defaults to the number of seeded rows, counted before the
        // page opens. The paging test passes 20 because only the first page arrives.
        assertTrue(AppHost.waitFor {
            val f = main.supportFragmentManager.fragments.firstOrNull { it is MyKefu && it.isVisible }
            if (f != null) kefu = f as MyKefu
            // kefu is assigned inside the lambda, so it is initialised only once this condition
            // has found the fragment.
            f != null && kefu.progressBar2.visibility == View.GONE && kefu.messages.size == shown
        })
        // Without settling, the scroll that follows rendering would not have run yet when a test
        // checks scrollY.
        settle()
        return kefu
    }

    /** Lets the delayed work of the page run (the scroll after rendering). */
    private fun settle() {
        // This runs main-looper tasks posted with delays up to 400 ms. The waitFor whose condition
        // is never true then serves as a plain pause for work off the main thread, a pattern used
        // throughout the class.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        AppHost.waitFor(1) { false }
    }

    /** Seconds pass (the page's poll asks the panel every second) until what it answered shows. */
    private fun pollUntil(condition: () -> Boolean): Boolean {
        // At most ten rounds. Each round moves the looper clock one second so that the page's
        // timer ticks and asks the panel, then waits for the condition. After ten misses the
        // result is false.
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (AppHost.waitFor(3) { condition() }) return true
        }
        return false
    }

    /** The texts of the chat's rows (date headers by their day, messages by their text), top to bottom. */
    private fun chat(kefu: MyKefu): List<String> = (0 until kefu.chatContent.childCount).map { i ->
        val row = kefu.chatContent.getChildAt(i)
        // A row with a visible detail_text counts as a message. Any other row counts as a date
        // header, read from detail_time up to its first space, or in full if it has no space.
        row.findViewById<TextView>(R.id.detail_text)?.takeIf { it.visibility == View.VISIBLE }?.text?.toString()
            ?: row.findViewById<TextView>(R.id.detail_time).text.toString().substringBefore(' ')
    }

    /** The messages only (no date headers), top to bottom. */
    private fun messages(kefu: MyKefu) = (0 until kefu.chatContent.childCount)
        .mapNotNull { kefu.chatContent.getChildAt(it).findViewById<TextView>(R.id.detail_text)?.text?.toString() }

    /**
     * Picks the last matching row, so a resent or repeated text resolves to the newest one. A row
     * without detail_text turns into the string "null" and does not match, and no match at all
     * throws.
     */
    private fun row(kefu: MyKefu, text: String): View = (0 until kefu.chatContent.childCount)
        .map { kefu.chatContent.getChildAt(it) }
        .last { it.findViewById<TextView>(R.id.detail_text)?.text.toString().contains(text) }

    private fun view(kefu: MyKefu, id: Int): View = kefu.requireView().findViewById(id)

    /**
     * This is the same path the send button takes. The keyboard action is checked separately in
     * the send test.
     */
    private fun send(kefu: MyKefu, text: String) {
        kefu.chatInput.setText(text)
        view(kefu, R.id.chat_send).performClick()
    }

    /** The send mark of an own message, as the drawable it shows. */
    private fun mark(row: View) = shadowOf(row.findViewById<ImageView>(R.id.detail_resend).drawable).createdFromResId

    /** Long press on a message: the menu entries it offers. */
    private fun menu(kefu: MyKefu, row: View): List<String> {
        // The long press opens kefu.popupView. Its entries are found by tag, and only the visible
        // ones are returned, in this fixed order.
        assertTrue(row.performLongClick())
        return listOf("copy", "edit", "reply", "undo", "del")
            .filter { kefu.popupView.findViewWithTag<View>(it).visibility == View.VISIBLE }
    }

    /**
     * The menu is opened first because the entries only exist once the popup has been shown for
     * that row.
     */
    private fun choose(kefu: MyKefu, row: View, action: String) {
        menu(kefu, row)
        kefu.popupView.findViewWithTag<View>(action).performClick()
    }

    /**
     * A toast with a custom view yields the texts of all its TextViews, depth first and joined
     * with ", ". A plain toast falls back to its text.
     */
    private fun toast(): String {
        val v = ShadowToast.getLatestToast()?.view ?: return ShadowToast.getTextOfLatestToast().toString()
        val out = ArrayList<String>()
        fun walk(x: View) {
            if (x is TextView) out.add(x.text.toString())
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(v)
        return out.joinToString()
    }

    @Test
    fun openingTheChatShowsTheHistoryNewestAtTheBottom() {
        // Messages a day, five minutes and one minute old give a header for each day followed by
        // that day's messages, oldest first.
        service("昨天的消息", 24 * 3_600_000L)
        service("您好，有什么可以帮您？", 300_000)
        service("在吗", 60_000)
        val kefu = openChat()
        assertEquals(listOf("昨天", "昨天的消息", "今天", "您好，有什么可以帮您？", "在吗"), chat(kefu))
        // the history is scrolled to its end
        val scroll = kefu.nestedScrollView
        // A positive scrollY shows the content is taller than the viewport, and the equality shows
        // the view sits at its very bottom.
        assertTrue(scroll.scrollY > 0)
        assertEquals(scroll.getChildAt(0).height, scroll.scrollY + scroll.height)
    }

    @Test
    fun scrollingToTheTopLoadsTheOlderPage() {
        // the panel gives 20 a page: the two oldest of 22 (a minute apart, all older than the poll's minute) come on page 2
        for (i in 1..22) service("第${i}条", (24 - i) * 60_000L)
        // Row i is (24 - i) minutes old: row 1 is 23 minutes old and row 22 is 2 minutes old, so
        // the newest twenty are rows 3 to 22.
        val kefu = openChat(20)
        assertEquals((3..22).map { "第${it}条" }, messages(kefu))
        // Reaching the top asks for page 2, which adds the two oldest rows.
        kefu.nestedScrollView.scrollTo(0, 0)
        assertTrue(AppHost.waitFor { kefu.messages.size == 22 })
        settle()
        assertEquals((1..22).map { "第${it}条" }, messages(kefu))
        // the reader stays where the older page meets what was on top
        assertEquals(row(kefu, "第2条").top, kefu.nestedScrollView.scrollY)
        // a page past the end brings nothing and the page number stays
        kefu.nestedScrollView.scrollTo(0, 0)
        // Page 3 is empty. The wait's result is ignored, and the asserts after it check that
        // pageNo was not advanced.
        AppHost.waitFor(3) { kefu.progressBar2.visibility == View.GONE && kefu.pageNo == 2 }
        assertEquals(2, kefu.pageNo)
        assertEquals(22, messages(kefu).size)
    }

    @Test
    fun newMessagesComeWithThePollWhichStopsWhenThePageGoesAway() {
        val kefu = openChat()
        // The poll is driven by the page's countDownTimer, and the shadow tells whether it is
        // running.
        assertTrue(shadowOf(kefu.countDownTimer).hasStarted())
        // This row is added after the page opened, so only a poll can bring it.
        service("请问有什么问题？")
        assertTrue(pollUntil { chat(kefu).lastOrNull() == "请问有什么问题？" })
        // back: the page is hidden and its poll stops
        view(kefu, R.id.fabBack).performClick()
        // Going back hides the fragment rather than removing it, and hiding it cancels the timer.
        assertTrue(AppHost.waitFor { kefu.isHidden })
        assertFalse(shadowOf(kefu.countDownTimer).hasStarted())
    }

    @Test
    fun aTextIsSentWithTheSendButtonOrTheKeyboardAndShowsItsMarks() {
        val kefu = openChat()
        send(kefu, "你好")
        // drawn at once, spinning until the panel has it
        val row = row(kefu, "你好")
        // Straight after sending, before the panel has answered, the mark is my_kefud9d and the
        // input is already empty.
        assertEquals(R.drawable.my_kefud9d, mark(row))
        assertEquals("", kefu.chatInput.text.toString())
        // my_kefugg8 appears once the panel has stored the row. The stored row carries cid set to
        // the user and tid "kefu", which is how own messages are stored.
        assertTrue(AppHost.waitFor { mark(row(kefu, "你好")) == R.drawable.my_kefugg8 })
        val saved = rows().single()
        assertEquals("你好", saved.get("msg").asString)
        assertEquals(EMAIL, saved.get("cid").asString)
        assertEquals("kefu", saved.get("tid").asString)
        // the keyboard's send action sends too
        kefu.chatInput.setText("还在吗")
        // IME_ACTION_SEND goes through the input's editor action listener, not the button.
        kefu.chatInput.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertTrue(AppHost.waitFor { rows().size == 2 && mark(row(kefu, "还在吗")) == R.drawable.my_kefugg8 })
        // the service reads them: the next poll marks them read
        ChatApi.serviceReads(panel, EMAIL)
        // my_kefutt7 appears only through a poll after serviceReads, so the looper must be
        // advanced.
        assertTrue(pollUntil { listOf("你好", "还在吗").all { mark(row(kefu, it)) == R.drawable.my_kefutt7 } })
    }

    @Test
    fun aBlankTextSendsNothing() {
        val kefu = openChat()
        // Counts the rows beforehand, so that any row added by the blank send would show up.
        val before = kefu.chatContent.childCount
        send(kefu, "   ")
        // A pause, so that a send that was wrongly accepted would have had time to reach the
        // panel.
        AppHost.waitFor(2) { false }
        assertEquals(before, kefu.chatContent.childCount)
        // Nothing reaches the store for whitespace-only text.
        assertTrue(rows().isEmpty())
    }

    @Test
    fun aMessageThePanelDidNotGetIsMarkedAndSentAgainOnItsMark() {
        val kefu = openChat()
        // The panel is restarted on the port the app already uses, so the resend reaches it
        // without changing the app's address.
        val port = URL(kefu.mainActivity.getUrl()).port
        panel.stop()
        send(kefu, "发不出去")
        // While the panel is stopped, the send fails and the row shows my_kefusyh.
        assertTrue(AppHost.waitFor { mark(row(kefu, "发不出去")) == R.drawable.my_kefusyh })
        panel.start(port)
        // Tapping the failure mark sends the same message again.
        row(kefu, "发不出去").findViewById<View>(R.id.detail_resend).performClick()
        assertTrue(AppHost.waitFor { rows().size == 1 && mark(row(kefu, "发不出去")) == R.drawable.my_kefugg8 })
        // The resend reuses the existing row instead of drawing a second one.
        assertEquals(1, chat(kefu).count { it == "发不出去" })
    }

    @Test
    fun aReplyQuotesTheMessage() {
        // The seeded row is kept so that its id can be compared with the id inside the quote.
        val q = service("请提供订单号")
        val kefu = openChat()
        choose(kefu, row(kefu, "请提供订单号"), "reply")
        val bar = view(kefu, R.id.replyLayout)
        assertEquals(View.VISIBLE, bar.visibility)
        assertEquals("回复：请提供订单号", kefu.requireView().findViewById<TextView>(R.id.replayText).text.toString())
        // nothing typed: the reply waits
        view(kefu, R.id.chat_send).performClick()
        // A send with an empty input and an open reply bar is refused with this toast and nothing
        // is stored.
        assertEquals("消息为空或未编辑", toast())
        send(kefu, "20240101")
        assertTrue(AppHost.waitFor { rows().size == 2 })
        // the quote (as JSON) before the code's separator, the answer after it
        val (quote, answer) = rows()[1].get("msg").asString.split("#@REPLY@#")
        // The message sent to the panel is the quoted row as JSON, the separator, then the answer.
        // Destructuring takes the first two parts of the split.
        val quoted = JsonParser.parseString(quote).asJsonObject
        assertEquals(q.get("id").asString, quoted.get("id").asString)
        assertEquals("请提供订单号", quoted.get("msg").asString)
        assertEquals("20240101", answer)
        // Sending closes the reply bar.
        assertEquals(View.GONE, bar.visibility)
        val shown = row(kefu, "20240101").findViewById<TextView>(R.id.detail_text).text.toString()
        // The page renders the quote label above the answer in the same text view.
        assertTrue(shown, shown.contains("回复：请提供订单号") && shown.endsWith("20240101"))
        // a reply can also be given up with the bar's close icon
        choose(kefu, row(kefu, "请提供订单号"), "reply")
        // The close icon drops the pending quote, so the next text is stored without a separator.
        view(kefu, R.id.closeIcon).performClick()
        assertEquals(View.GONE, bar.visibility)
        send(kefu, "普通消息")
        assertTrue(AppHost.waitFor { rows().size == 3 })
        assertEquals("普通消息", rows()[2].get("msg").asString)
    }

    @Test
    fun anOwnTextIsEdited() {
        val kefu = openChat()
        send(kefu, "订单号是123")
        // Waits for the panel to hold the row, so that the edit targets a stored message.
        assertTrue(AppHost.waitFor { mark(row(kefu, "订单号是123")) == R.drawable.my_kefugg8 })
        // Edit puts the old text into the input, and the next send replaces the row instead of
        // adding one.
        choose(kefu, row(kefu, "订单号是123"), "edit")
        assertEquals("订单号是123", kefu.chatInput.text.toString())
        // emptied: refused
        send(kefu, " ")
        // An edit emptied to whitespace gets its own toast, worded differently from the reply
        // case.
        assertEquals("消息为空", toast())
        send(kefu, "订单号是456")
        // Still a single row: the edit updates it in place and clears the input.
        assertTrue(AppHost.waitFor { rows().single().get("msg").asString == "订单号是456" && kefu.chatInput.text.isEmpty() })
        assertTrue(pollUntil { messages(kefu) == listOf("订单号是456") })
        val r = row(kefu, "订单号是456")
        // The detail_filezise view of an edited message shows the edited label.
        assertEquals("已编辑", r.findViewById<TextView>(R.id.detail_filezise).text.toString())
    }

    @Test
    fun anOwnMessageIsUndoneWithinAMinuteAndItsTextCanBeTakenBack() {
        val kefu = openChat()
        send(kefu, "发错了")
        assertTrue(AppHost.waitFor { mark(row(kefu, "发错了")) == R.drawable.my_kefugg8 })
        // A fresh own text offers all five entries, including undo.
        assertEquals(listOf("copy", "edit", "reply", "undo", "del"), menu(kefu, row(kefu, "发错了")))
        kefu.popupView.findViewWithTag<View>("undo").performClick()
        // The undone row is shown as a notice in place of the message.
        assertTrue(AppHost.waitFor { chat(kefu).last().startsWith("你撤回了消息") })
        // The store keeps the row but empties its msg.
        assertEquals("", rows().single().get("msg").asString)
        // Tapping the notice puts the withdrawn text back into the input.
        row(kefu, "你撤回了消息").findViewById<View>(R.id.detail_text).performClick()
        assertEquals("发错了", kefu.chatInput.text.toString())
    }

    @Test
    fun olderOwnMessagesAndTheServicesOfferNoUndo() {
        // Three minutes old, so well past the one-minute undo window.
        service("客服消息", 180_000)
        // the user's own message from two minutes ago
        synchronized(panel.store) {
            // Setting cid to the user and tid to "kefu" makes this two-minute-old row an own
            // message, like those sent from the page.
            service("我的消息", 120_000).apply { addProperty("cid", EMAIL); addProperty("tid", "kefu") }
        }
        val kefu = openChat()
        // An own message older than a minute loses undo but keeps edit.
        assertEquals(listOf("copy", "edit", "reply", "del"), menu(kefu, row(kefu, "我的消息")))
        // The service's message offers neither edit nor undo.
        assertEquals(listOf("copy", "reply", "del"), menu(kefu, row(kefu, "客服消息")))
    }

    @Test
    fun deletingAllAsksFirstThenEmptiesBothSides() {
        service("第一条")
        service("第二条")
        val kefu = openChat()
        choose(kefu, row(kefu, "第二条"), "del")
        // Delete always asks first, since it clears the whole conversation on both sides.
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("双方消息都将删除，确定清空所有消息吗？", shadowOf(dialog).message.toString())
        // Cancelling leaves both rows in the store.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppHost.waitFor(1) { false }
        assertEquals(2, rows().size)
        choose(kefu, row(kefu, "第二条"), "del")
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming empties the page and then the store.
        assertTrue(AppHost.waitFor { kefu.chatContent.childCount == 0 })
        assertTrue(rows().isEmpty())
    }

    @Test
    fun aTextIsCopied() {
        service("兑换码 ABC123")
        val kefu = openChat()
        choose(kefu, row(kefu, "兑换码"), "copy")
        // Copy puts the message's full text into the system clipboard.
        val clipboard = kefu.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("兑换码 ABC123", clipboard.primaryClip!!.getItemAt(0).text.toString())
        // A pause so that the copy toast is the latest one.
        AppHost.waitFor(1) { false }
        assertEquals("已复制", toast())
    }

    /** Picks the file through the system picker the upload button opens. */
    private fun pickAndSend(kefu: MyKefu, name: String, type: String, bytes: ByteArray) {
        // The MIME type is kept in Picked.types under the file name, which getType reads back.
        Picked.types[name] = type
        val uri = Uri.parse("content://${Picked.AUTHORITY}/$name")
        // The bytes are served by the shadow resolver for this uri, not by the provider.
        shadowOf(kefu.mainActivity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // The upload button starts an ACTION_GET_CONTENT picker for a result.
        view(kefu, R.id.chat_upload).performClick()
        val main = kefu.mainActivity
        val picker = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // Delivering RESULT_OK with the uri replays the user's choice of that file.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().setData(uri))
    }

    private fun png(): ByteArray {
        val out = ByteArrayOutputStream()
        // An 8×6 RGB image encoded on the JVM, so the preview's bitmap width can be checked
        // against 8.
        ImageIO.write(java.awt.image.BufferedImage(8, 6, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out)
        return out.toByteArray()
    }

    @Test
    fun aPickedImageIsSentAsADataUrlAndShownInlineAndInThePreview() {
        // Registers Picked under its authority, so that the page's type and name queries for the
        // uri reach it.
        Robolectric.setupContentProvider(Picked::class.java, Picked.AUTHORITY)
        val kefu = openChat()
        val image = png()
        pickAndSend(kefu, "shot.png", "image/png", image)
        assertTrue(AppHost.waitFor { rows().size == 1 })
        val saved = rows().single()
        // An image is sent whole, as a data URL with the base64 of its bytes.
        assertEquals("data:image/png;base64," + Base64.getEncoder().encodeToString(image), saved.get("msg").asString)
        val file = JsonParser.parseString(saved.get("fileMsg").asString).asJsonObject
        assertEquals("shot.png", file.get("name").asString)
        assertEquals("image/png", file.get("type").asString)
        // A freshly sent file is stored with downFlag "N".
        assertEquals("N", file.get("downFlag").asString)
        // inline, then full screen on a tap
        val last = kefu.chatContent.getChildAt(kefu.chatContent.childCount - 1)
        // The image is shown inline in the row's detail_image.
        val inline = last.findViewById<ImageView>(R.id.detail_image)
        assertEquals(View.VISIBLE, inline.visibility)
        assertTrue(AppHost.waitFor { mark(last) == R.drawable.my_kefugg8 })
        // a file is not copied or edited
        assertEquals(listOf("reply", "undo", "del"), menu(kefu, last))
        // The popup is dismissed so that the next tap reaches the image rather than the menu.
        kefu.popupWindow.dismiss()
        inline.performClick()
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        val photo = preview.findViewById<ImageView>(R.id.photo_view)
        // The full-screen preview shows the decoded image, whose width is 8.
        assertEquals(8, (photo.drawable as android.graphics.drawable.BitmapDrawable).bitmap.width)
    }

    @Test
    fun aVideoIsShownByItsFirstFrameAndPlaysInThePreview() {
        // The cached file's name is predicted from the row's time to the second, followed by "_"
        // and the file name, in the cache directory.
        val ctime = System.currentTimeMillis() - 120_000
        val cached = File(RuntimeEnvironment.getApplication().cacheDir,
            SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date(ctime)) + "_clip.mp4")
        val frame = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888)
        // Registers a frame for that path, so the page's MediaMetadataRetriever can return a first
        // frame for the thumbnail.
        ShadowMediaMetadataRetriever.addFrame(cached.absolutePath, 1L, frame)
        val video = byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112)
        // A two-minute-old video from the service, as a data URL, with its attachment JSON.
        service("data:video/mp4;base64," + Base64.getEncoder().encodeToString(video), 120_000,
            "{\"name\":\"clip.mp4\",\"type\":\"video/mp4\",\"fileSize\":\"8 B\",\"downFlag\":\"N\"}")
        val kefu = openChat()
        // Opening the chat decodes the data URL into the predicted cache file.
        assertTrue(cached.readBytes().contentEquals(video))
        val r = kefu.chatContent.getChildAt(kefu.chatContent.childCount - 1)
        val thumb = r.findViewById<ImageView>(R.id.detail_image)
        assertEquals(View.VISIBLE, thumb.visibility)
        // The size label comes from fileSize in the attachment JSON.
        assertEquals("8 B", r.findViewById<TextView>(R.id.detail_filezise).text.toString())
        thumb.performClick()
        val preview = ShadowDialog.getLatestDialog()
        assertTrue(preview.isShowing)
        // The preview's VideoView plays the cached file by its file URI.
        assertEquals(Uri.fromFile(cached), shadowOf(preview.findViewById<android.widget.VideoView>(R.id.video_view)).videoURIString.let { Uri.parse(it) })
    }

    @Test
    fun aPickedFileIsFetchedAfterItsCheckAndThenOpened() {
        Robolectric.setupContentProvider(Picked::class.java, Picked.AUTHORITY)
        val kefu = openChat()
        val pdf = "%PDF-1.4 invoice".toByteArray()
        pickAndSend(kefu, "invoice.pdf", "application/pdf", pdf)
        assertTrue(AppHost.waitFor { rows().size == 1 })
        assertTrue(AppHost.waitFor { mark(kefu.chatContent.getChildAt(kefu.chatContent.childCount - 1)) == R.drawable.my_kefugg8 })
        val id = rows().single().get("id").asString
        val r = kefu.chatContent.getChildAt(kefu.chatContent.childCount - 1)
        // The size label of a sent file is built from its 16 bytes.
        assertEquals("16 B", r.findViewById<TextView>(R.id.detail_filezise).text.toString())
        // a tap: downchk says yes, the download manager gets the file's address
        val icon = r.findViewById<ImageView>(R.id.detail_image)
        icon.performClick()
        val dm = shadowOf(kefu.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // A tap on a file that has not been downloaded hands exactly one request to the download
        // manager.
        assertEquals(1, dm.requestCount)
        val request = shadowOf(dm.getRequest(0))
        // The address is the panel's download path with the row id and the auth token as query
        // parameters.
        assertTrue(request.uri.toString(), request.uri.toString().endsWith("/api/usconf/client/chat/log/download?id=$id&Authorization=${com.xb.xboardnext.web.ApiClient.authToken}"))
        assertEquals("开始下载文件：invoice.pdf", ShadowToast.getTextOfLatestToast())
        // the system downloads it and says so
        val target = File(request.destination.path!!)
        // The system would create the target's folder, so the test does it here.
        target.parentFile!!.mkdirs()
        // (the system's HTTP stack encodes the address as OkHttp does)
        target.writeBytes(OkHttpClient().newCall(Request.Builder().url(request.uri.toString()).build()).execute().body!!.bytes())
        // The panel serves back exactly the bytes that were uploaded.
        assertTrue(target.readBytes().contentEquals(pdf))
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The broadcast carries the download id 0L, and the page answers it with a completion
        // toast.
        kefu.mainActivity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        AppHost.waitFor(1) { false }
        assertEquals("文件下载完成", ShadowToast.getTextOfLatestToast())
        // the next tap opens it
        icon.performClick()
        // Once the file is on disk, a tap opens it instead of downloading it again.
        val open = shadowOf(kefu.mainActivity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("application/pdf", open.type)
        // through the app's file provider, as a file:// address may not leave the app
        assertEquals("content", open.data!!.scheme)
        // The viewer can read the content uri only with this grant.
        assertTrue(open.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The app's provider reports the file's name and size in its first two columns.
        kefu.mainActivity.contentResolver.query(open.data!!, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(listOf("invoice.pdf", pdf.size.toString()), listOf(it.getString(0), it.getString(1)))
        }
        // Still one request, which confirms the second tap did not download again.
        assertEquals(1, dm.requestCount)
    }

    @Test
    fun aFileThePanelNoLongerHasIsNotFetched() {
        // downFlag "Y" on an attachment from the service.
        service("data:application/zip;base64,UEsDBA==", 0,
            "{\"name\":\"logs.zip\",\"type\":\"application/zip\",\"fileSize\":\"4 B\",\"downFlag\":\"Y\"}")
        val kefu = openChat()
        // deleted on the panel meanwhile
        synchronized(panel.store) { panel.store.catalogue.getAsJsonArray("chatLogs").remove(0) }
        // The page's check with the panel finds the row gone.
        kefu.chatContent.getChildAt(kefu.chatContent.childCount - 1).findViewById<View>(R.id.detail_image).performClick()
        val dm = shadowOf(kefu.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // No request reaches the download manager when the check fails.
        assertEquals(0, dm.requestCount)
    }

    @Test
    fun theEmojiPanelShowsItsGroupsAndTypesTheTappedEmoji() {
        val kefu = openChat()
        view(kefu, R.id.chat_emoji).performClick()
        // The emoji button shows emojiLayout.
        assertEquals(View.VISIBLE, kefu.emojiLayout.visibility)
        val nav = kefu.requireView().findViewById<ViewGroup>(R.id.emojiNav)
        val tabs = (0 until nav.childCount).map { (nav.getChildAt(it).findViewById<TextView>(R.id.tvNav)).text.toString() }
        // Seven groups and ⬅️, which acts as delete rather than as a group.
        assertEquals(listOf("😀", "🤔", "👍", "❤️", "🐶", "🍎", "⚽", "⬅️"), tabs)
        fun shown() = (0 until kefu.emojiFav.childCount).mapNotNull { kefu.emojiFav.getChildAt(it).findViewById<TextView>(R.id.tvNav)?.text?.toString() }
        assertEquals("😀", shown().first())
        // The first group fills emojiFav with a multiple of nine cells.
        assertEquals(0, kefu.emojiFav.childCount % 9)
        // Tab index 4 switches the grid to the animal group.
        nav.getChildAt(4).performClick()
        assertEquals("🐶", shown().first())
        kefu.emojiFav.getChildAt(0).performClick()
        kefu.emojiFav.getChildAt(1).performClick()
        // Tapped emoji are appended to the input in order.
        assertEquals("🐶🐱", kefu.chatInput.text.toString())
        // ⬅️ takes the last one back
        nav.getChildAt(7).performClick()
        // ⬅️ removes the last emoji, a whole emoji and not a single char.
        assertEquals("🐶", kefu.chatInput.text.toString())
        // a tap on the input puts the panel away
        kefu.chatInput.performClick()
        // Touching the input hides the emoji panel.
        assertEquals(View.GONE, kefu.emojiLayout.visibility)
        view(kefu, R.id.chat_emoji).performClick()
        send(kefu, kefu.chatInput.text.toString())
        // Sending also hides the panel that was reopened.
        assertEquals(View.GONE, kefu.emojiLayout.visibility)
        assertTrue(AppHost.waitFor { rows().size == 1 })
        // Only what remained in the input is stored.
        assertEquals("🐶", rows().single().get("msg").asString)
    }

    /** The system picker's provider: the names and types of the files the test put there (their bytes are registered with the resolver). */
    class Picked : ContentProvider() {
        /**
         * types is a static map shared between the test and the provider that Robolectric creates.
         */
        companion object {
            const val AUTHORITY = "com.xb.test.picker"
            val types = HashMap<String, String>()
        }
        /**
         * Returning true lets the provider be used after setupContentProvider.
         */
        override fun onCreate() = true
        /**
         * Unknown names give a null type.
         */
        override fun getType(uri: Uri) = types[uri.lastPathSegment]
        /**
         * Every query gets one row whose DISPLAY_NAME is the uri's last segment. The projection
         * and the selection are ignored.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * Writes are not supported: insert returns null, and update and delete report zero rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    /**
     * The login used by saveLogin. EMAIL also keys the conversation in ChatApi calls and is the
     * cid that own messages carry.
     */
    companion object {
        const val EMAIL = "demo@example.com"
        const val PASSWORD = "demo12345"
    }
}
