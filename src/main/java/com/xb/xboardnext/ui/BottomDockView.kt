/*
 * Custom bottom bar that inflates one equal-width view per tab into a horizontal container and
 * moves a shared indicator view sideways to a chosen tab. Each tab click goes to a
 * DockClickListener carrying this view and the tab's index. moveIndicator places the indicator
 * either at once or through a 480 ms ease-in-out animation.
 */
package com.xb.xboardnext.ui

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.xboard.ui.DockClickListener
import app.xboard.ui.TabItem

class BottomDockView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    var currentIndex = 0
    /**
     * List order gives each tab its index, which feeds both the click listeners and the indicator
     * offset.
     */
    val tabs: List<TabItem> = listOf(
        TabItem(2131230937, "home", "\u52a0\u901f"),
        TabItem(2131230966, "nodes", "\u8282\u70b9"),
        TabItem(2131230975, "sub", "\u8ba2\u9605"),
        TabItem(2131230950, "user", "\u6211\u7684"),
    )
    val indicator: View
    val tabContainer: LinearLayout

    init {
        LayoutInflater.from(context).inflate(2131492974, this, true)
        indicator = findViewById(2131296634)
        tabContainer = findViewById(2131297009)
        // 每个标签平分宽度
        val weight = 1.0f / tabs.size
        tabs.forEachIndexed { index, tab ->
            val tabView = LayoutInflater.from(getContext()).inflate(2131492975, tabContainer, false)
            val icon = tabView.findViewById<ImageView>(2131297010)
            val label = tabView.findViewById<TextView>(2131297011)
            icon.setImageResource(tab.iconRes)
            label.text = tab.label
            // Zero width plus weight makes the row split its width evenly; -1 is MATCH_PARENT for
            // height.
            tabView.layoutParams = LinearLayout.LayoutParams(0, -1, weight)
            tabView.setOnClickListener(DockClickListener(this, index, tabView))
            tabContainer.addView(tabView)
        }
        // With index 0 the target is always 5 px, whatever the container width is at this point.
        moveIndicator(0, false)
    }

    fun moveIndicator(index: Int, animate: Boolean) {
        // Integer math; for example, a 1080 px container with 4 tabs and index 2 gives 1080 / 4 *
        // 2 + 5 = 545.
        val target = tabContainer.width / tabs.size * index + 5
        val view = indicator
        if (animate) {
            // Starting from the current translationX lets a new move continue from wherever an
            // earlier animation left off.
            val animator = ValueAnimator.ofFloat(view.translationX, target.toFloat())
            animator.duration = 480L
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.addUpdateListener { indicator.translationX = it.animatedValue as Float }
            animator.start()
            return
        }
        view.translationX = target.toFloat()
    }
}
