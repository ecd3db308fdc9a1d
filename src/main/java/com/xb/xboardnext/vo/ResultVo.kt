/*
 * Wraps a status, optional error lists keyed by name, a message and a payload, and hashes all
 * four.
 */
package com.xb.xboardnext.vo

data class ResultVo(
    var status: String,
    var errors: Map<String, List<String>>?,
    var message: String = "",
    var data: Any
) {
    override fun hashCode(): Int {
        var result = status.hashCode()
        // Null errors add 0 to the hash.
        result = 31 * result + (errors?.hashCode() ?: 0)
        result = 31 * result + message.hashCode()
        result = 31 * result + data.hashCode()
        return result
    }
}
