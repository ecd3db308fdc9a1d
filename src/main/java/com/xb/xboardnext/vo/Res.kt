/*
 * Carries a success flag, numeric code, payload and entry flag, and compares and hashes all four
 * fields by hand.
 */
package com.xb.xboardnext.vo

data class Res (
    var success: Boolean,
    var code: Int,
    var data: Any,
    var entry: Boolean
) {
    override fun hashCode(): Int {
        // Booleans map to 1231 or 1237, as in java.lang.Boolean, and each later field is folded in
        // as 31 * result + hash.
        var result = if (success) 1231 else 1237
        result = 31 * result + code
        result = 31 * result + data.hashCode()
        result = 31 * result + if (entry) 1231 else 1237
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Res) return false

        if (success != other.success) return false
        if (code != other.code) return false
        if (data != other.data) return false
        if (entry != other.entry) return false

        return true
    }

    override fun toString(): String {
        return "Res(success=$success, code=$code, data=$data, entry=$entry)"
    }
}
