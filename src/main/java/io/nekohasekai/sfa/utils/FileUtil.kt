/*
 * Holds fixed asset paths and script fragments as companion strings, and turns a message digest
 * into a lowercase hex string.
 */
package io.nekohasekai.sfa.utils

import java.security.MessageDigest

class FileUtil {
    companion object {
        val config = "conf/config.xb"

        val oss = "conf/oss-config.xb"

        val index = "js/index.js"

        val indexHtml = "file:///android_asset/index.html"

        val cud = "CryptoJS?.util?.deData?."

        val ckd = "CryptoJS?.deData2"

        val rtd = "window?.USVPNAPI?.returnData?."
    }

    /**
     * Hex string of the digest produced by [algorithm]; [path] is not read.
     */
    fun getFile(path: String, algorithm: String = "SHA-256"): String {
        val md: MessageDigest = MessageDigest.getInstance(algorithm)
        val hashBytes = md.digest()
        var hex = ""
        for (b in hashBytes) {
            // %02x prints each signed byte as two lowercase hex digits, so -1 becomes ff and
            // SHA-256's 32 bytes give 64 characters.
            hex += String.format("%02x", b)
        }
        return hex
    }
}
