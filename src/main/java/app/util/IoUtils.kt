/*
 * Small I/O and array helpers: printing an array slice, reading a URL or a Reader in full, and
 * nulling an index range.
 */
package app.util

import app.common.BaseCollection
import java.io.ByteArrayOutputStream
import java.io.Reader
import java.io.StringWriter
import java.net.URL

fun <T> Array<T>.joinToString(
    start: Int,
    length: Int,
    collection: BaseCollection<*>?
): String {
    // Prints elements from start until start + length, and an element that is the same object as
    // collection shows as a marker instead of its own text.
    return StringBuilder(2 + length * 3).also { sb ->
        sb.append("[")
        for (i in 0 until length) {
            if (i > 0) {
                sb.append(", ")
            }
            val value = this[start + i]
            if (value === collection) {
                sb.append("(this Collection)")
            } else {
                sb.append(value)
            }
        }
        sb.append("]")
    }.toString()
}
/**
 * use closes the stream, and reading stops when read returns -1.
 */
fun URL.readBytes(): ByteArray = openStream().use { stream ->
    val output = ByteArrayOutputStream(maxOf(8192, stream.available()))
    val buffer = ByteArray(8192)
    var bytesRead = stream.read(buffer)
    while (bytesRead >= 0) {
        output.write(buffer, 0, bytesRead)
        bytesRead = stream.read(buffer)
    }
    output.toByteArray()
}

/**
 * Reads to the end of input but leaves the reader open.
 */
fun Reader.readAllText(): String {
    val writer = StringWriter()
    val buffer = CharArray(8192)
    var charactersRead = read(buffer)
    while (charactersRead >= 0) {
        writer.write(buffer, 0, charactersRead)
        charactersRead = read(buffer)
    }
    return writer.toString()
}


/**
 * Clears fromIndex inclusive to toIndex exclusive, and equal indexes change nothing.
 */
fun <T> Array<T?>.fillNull(fromIndex: Int, toIndex: Int) {
    for (i in fromIndex until toIndex) {
        this[i] = null
    }
}
