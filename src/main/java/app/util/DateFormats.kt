/*
 * Date helpers for display: pattern formatting with a fixed fallback, and a label of today,
 * yesterday or the date, followed by a Chinese weekday name.
 */
package app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

fun Date.formatDate(pattern: String): String {
    return try {
        SimpleDateFormat(pattern, Locale.getDefault()).format(this)
    } catch (ignored: Exception) {
        // An invalid pattern falls back to a full timestamp of this date.
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(this)
    }
}

/**
 * Keys run 0 to 6 starting at Sunday, matching Calendar.DAY_OF_WEEK minus SUNDAY.
 */
private fun weekCN(): Map<Int, String> {
    return mapOf(
        0 to "星期天",
        1 to "星期一",
        2 to "星期二",
        3 to "星期三",
        4 to "星期四",
        5 to "星期五",
        6 to "星期六"
    )
}

fun Date.formatDayLabel(): String {
    val today = Date()
    val calendar = Calendar.getInstance()
    calendar.time = today
    // Calendar arithmetic carries yesterday across month and year boundaries.
    calendar.add(Calendar.DAY_OF_MONTH, -1)
    val yesterday = calendar.time

    val format = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
    val todayStr = format.format(today)
    val yesterdayStr = format.format(yesterday)
    val dateStr = format.format(this)

    // Matching on day strings ignores the time of day.
    val dayName = when (dateStr) {
        todayStr -> "今天"
        yesterdayStr -> "昨天"
        else -> {
            val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
            dateFormat.format(this)
        }
    }

    val weekCn = weekCN()
    val cal = Calendar.getInstance()
    cal.time = this
    val dayOfWeek: Int = cal.get(Calendar.DAY_OF_WEEK)

    // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Monday gives 2 - 1 = 1, the Monday name.
    return dayName + " " + weekCn[dayOfWeek - Calendar.SUNDAY]
}
