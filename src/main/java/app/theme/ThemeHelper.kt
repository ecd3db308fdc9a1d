/*
 * Applies R.style.AppTheme to a given activity through one static call.
 */
package app.theme

import android.app.Activity
import com.xb.xboardnext.R

object ThemeHelper {
    /** 应用主题：每个页面在加载布局前使用应用自己的主题 */
    @JvmStatic
    fun apply(activity: Activity) {
        activity.setTheme(R.style.AppTheme)
    }
}
