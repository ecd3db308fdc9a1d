/*
 * Performs one of two UI jobs chosen by kind. Kind 3 draws the index as white centred text on a
 * filled 120×120 circle and puts it in an ImageView. Any other kind (the chat constructor sets 4)
 * scrolls the chat to its first log's item and then shows every listed item. The fields first and
 * second hold each job's objects untyped and are cast back in run, so they must match the kind.
 */
package app.tools

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.xboard.ui.MenuAdapter
import com.xb.xboardnext.MainActivity
import com.xb.xboardnext.ui.kefu.MyKefu
import com.xb.xboardnext.vo.ChatLog
import kotlin.random.Random

class UiRunnable(
    val index: Int,
    val kind: Int,
    val first: Any?,
    val second: Any?,
) : Runnable {

    /**
     * This is the badge constructor, with kind 3: first is the adapter whose context supplies
     * resources, and second is the ImageView to fill.
     */
    public constructor(index: Int, menuAdapter: MenuAdapter, imageView: ImageView) : this(
        index,
        3,
        menuAdapter,
        imageView
    )

    constructor(chatItems: List<ChatLog>, kefu: MyKefu, index: Int) : this(
        index,
        4,
        chatItems,
        kefu
    )

    override fun run() {
        when (kind) {
            3 -> {
                val adapter: MenuAdapter = first as MenuAdapter
                val imageView: ImageView = second as ImageView
                val string: String = index.toString()

                val arrayOfColors =
                    intArrayOf(
                        Color.parseColor("#ff2158"),
                        Color.parseColor("#ff2158"),
                        Color.parseColor("#ff2158"),
                        Color.parseColor("#ff2158"),
                        Color.parseColor("#ff2158")
                    )
                // 随机选择一种颜色
                val random: Int = (Random.nextInt(arrayOfColors.size))


                val iColor: Int = arrayOfColors[random]
                val context: Context = adapter.context
                // The adapter's context must be a MainActivity, or this cast throws; only its
                // resources are used below.
                val mainActivity: AppCompatActivity = context as MainActivity
                // 准备画笔
                val paint = Paint()
                paint.setColor(iColor)
                paint.setAntiAlias(true) // 抗锯齿
                paint.setTextSize(60f)
                paint.setTextAlign(Paint.Align.CENTER)
                // 准备画布
                val bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawCircle(60f, 60f, 60f, paint)
                // 画字
                paint.setColor(Color.WHITE)
                val rect = Rect()
                paint.getTextBounds(
                    string,
                    0,
                    string.length,
                    rect
                )
                // Text bounds are measured from the baseline, so with top -44 and bottom 0 the
                // baseline lands at 60 + 22 = 82, which centres the glyphs in the circle.
                val y = 60f - (rect.top + rect.bottom) / 2f
                canvas.drawText(string, 60f, y, paint)
                val resources: Resources = mainActivity.getResources()
                imageView.setImageDrawable(BitmapDrawable(resources, bitmap))



            }
            else -> {
                val chatItems: List<ChatLog> = first as List<ChatLog>
                val kefu:MyKefu = second as MyKefu
                // At least one log is required; an empty list throws here.
                var firstLog: ChatLog = chatItems.get(0)
                var itemView: View? = kefu.chatContent.findViewById(firstLog.viewId)
                // If the first item's view is not found in chatContent, top falls back to 1, so
                // the scroll goes to y = 1.
                val top = itemView?.getTop() ?: 1
                val top_temp = (top - kefu.nestedScrollView.paddingTop)
                System.err.println("===========top 1= " + top + " " + top_temp + " " + index + " " + kefu.nestedScrollView.scrollY)
                kefu.nestedScrollView.scrollTo(0, top)
                System.err.println("===========top 2= " + top + " " + top_temp + " " + index + " " + kefu.nestedScrollView.scrollY)
                // Every log whose view is found in chatContent is made visible; logs whose view is
                // missing are skipped by the null-safe call.
                chatItems.forEachIndexed { index, chatLog ->
                    itemView = kefu.chatContent.findViewById(chatLog.viewId)
                    itemView?.setVisibility(View.VISIBLE)
                }

            }
        }
    }
}
