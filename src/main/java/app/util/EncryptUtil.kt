package app.util

import java.security.MessageDigest

/**
 * One-way encoding of a config line for the tamper check: the SHA-256 digest as lowercase hex.
 * The shipped conf files must carry the same value on their first line. There is no way back.
 */
object EncryptUtil {
    @JvmStatic
    fun encrypt(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
