/*
 * Encodes a string as a request body, using the media type's charset when it names one and UTF-8
 * otherwise.
 */
package app.util

import app.timing.MediaType
import app.timing.RequestBody
import app.timing.internal.checkOffsetAndCount

fun String.toRequestBody(contentType: MediaType?): RequestBody {
    var finalContentType = contentType
    val bytes: ByteArray
    var charset = Charsets.UTF_8
    val existingCharset = finalContentType?.charset()
    // Without a charset, the type gains a utf-8 parameter, and if that fails to parse, the body
    // has no content type.
    if (existingCharset == null) {
        // If no charset is specified, append utf-8.
        finalContentType = try {
            (finalContentType.toString() + "; charset=utf-8").toMediaType()
        } catch (e: IllegalArgumentException) {
            null
        }
        bytes = toByteArray()
    } else {
        charset = existingCharset
        bytes = toByteArray(charset)
    }

    val length = bytes.size
    checkOffsetAndCount(bytes.size, 0, length)
    return RequestBody(finalContentType, length, bytes)
}
