/*
 * Stateless formatting helpers: a price from an amount divided by 100, vip/exp flags from a
 * profile map, SVG text drawn into a bitmap, and one JSON key's numeric 0/1 values rewritten as
 * booleans.
 */
package app.util

import android.graphics.Bitmap
import android.graphics.Canvas
import com.caverock.androidsvg.RenderOptions
import com.caverock.androidsvg.SVG
import java.util.Date
import java.util.Locale

/** Formatting rules shared by the screens, called as AppFormats.x(...). */
object AppFormats {
    fun formatPrice(price: Double): String {
        val priceInDollars = price / 100
        if (price == 0.0) {
            return "0"
        }
        // Whole amounts lose their decimals here, so 2000 becomes "20.00" and then "20".
        val formatted = String.format(Locale.ROOT, "%.2f", priceInDollars).replace(".00", "");
        val parts = formatted.split(".")
        if (parts.size == 2) {
            // Splitting on an empty regex gives single digits with empty strings at the ends,
            // which are trimmed; 1990 gives "19.90", digits [9, 0], and so returns "19.9".
            val decimalDigits = parts[1].split(Regex("")).reversed().dropWhile { it.isEmpty() }.reversed().dropWhile { it.isEmpty() }
            if (decimalDigits.size == 2 && decimalDigits[1] == "0") {
                if (decimalDigits[0] == "0") {
                    return parts[0]
                } else {
                    return "${parts[0]}.${decimalDigits[0]}"
                }
            }
        }
        return formatted

    }


    /**
     * Build vip status from profile.
     * exp: true 过期
     * exp: false 未过期
     * vip: true 是vip
     * vip: false 不是vip
     */
    fun buildVipStatus(profile: Map<String, *>): LinkedHashMap<String, Boolean> {
        // expired_at is read as epoch seconds held in a Double and compared with the current time
        // in seconds.
        val expired = when (val vipExpiredAt = profile["expired_at"]) {
            null -> false
            else -> ((vipExpiredAt as Double).toLong() - Date().time / 1000) < 0
        }
        val exp = expired
        // vip depends only on whether expired_at is absent, not on exp.
        val vip = when (profile["expired_at"]) {
            null -> true
            else -> false
        }
        return linkedMapOf(
            Pair("vip", vip),
            Pair("exp", exp)
        )
    }

    fun renderSvgToBitmap(svgContent: String): Bitmap {
        // documentWidth/documentHeight throw IllegalArgumentException("SVG document is empty") for an
        // empty document.
        val document = SVG.getFromString(svgContent)

        // Document sizes are truncated to whole pixels, and the viewport then spans the full
        // bitmap.
        val width = document.documentWidth.toInt()
        val height = document.documentHeight.toInt()

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val options = RenderOptions.create()
        options.viewPort(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat())

        document.renderToCanvas(canvas, options)

        return bitmap
    }

    fun fixBooleanJson(str: String, key: String?): String {
        val key = "\"$key\""
        // Spaced forms go first, and "$key:0.0" is replaced before "$key:0", because otherwise
        // "key:0.0" would become "key: false.0".
        return str
            .replace("$key: 0.0", "$key: false")
            .replace("$key: 1.0", "$key: true")
            .replace("$key:0.0", "$key: false")
            .replace("$key:1.0", "$key: true")
            .replace("$key:0", "$key: false")
            .replace("$key:1", "$key: true")
    }
}
