/*
 * Checks three AppFormats helpers: price formatting from cents, the vip/exp map built from an
 * expires_at-style timestamp, and rewriting numeric JSON flags into booleans.
 */
package app.util

import com.xb.xboardnext.web.JsonUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class AppFormatsTest {
    @Test
    fun pricesInCentsLoseTrailingZeroCents() {
        // 1000 cents gives "10" with no ".00", while 1234 keeps both decimals.
        assertEquals("10", AppFormats.formatPrice(1000.0))
        assertEquals("12.34", AppFormats.formatPrice(1234.0))
        assertEquals("0", AppFormats.formatPrice(0.0))
    }

    @Test
    fun vipStatusFollowsExpiry() {
        // Seconds since the epoch, as a double, to match the expired_at values below.
        val now = System.currentTimeMillis() / 1000.0
        assertEquals(linkedMapOf("vip" to true, "exp" to false), AppFormats.buildVipStatus(mapOf("expired_at" to null)))
        // An expiry a minute past sets exp; an hour ahead leaves both flags false.
        assertEquals(true, AppFormats.buildVipStatus(mapOf("expired_at" to now - 60))["exp"])
        assertEquals(false, AppFormats.buildVipStatus(mapOf("expired_at" to now + 3600))["vip"])
        assertEquals(false, AppFormats.buildVipStatus(mapOf("expired_at" to now + 3600))["exp"])
    }

    @Test
    fun numericFlagsWrittenByTheSharedGsonReadBackAsBooleans() {
        val json = JsonUtil.gson.toJson(JsonUtil.fromJsonMap("""{"show":1,"renew":0}"""))
        // Each call rewrites one key only, so two flags need two chained calls.
        val fixed = AppFormats.fixBooleanJson(AppFormats.fixBooleanJson(json, "show"), "renew")
        val back = JsonUtil.fromJsonMap(fixed)
        assertEquals(true, back["show"])
        assertEquals(false, back["renew"])
        // The rewritten value carries a space after the colon.
        assertTrue(AppFormats.fixBooleanJson("""{"show":1}""", "show").contains("\"show\": true"))
        // compact output of doubles, as JsonElement.toString() writes them
        assertEquals("""{"show": true,"renew": false}""", AppFormats.fixBooleanJson(AppFormats.fixBooleanJson("""{"show":1.0,"renew":0.0}""", "show"), "renew"))
    }
}
