package app.util

/** Reads the address and the port of a sing-box outbound map; a missing one gives "" or 0. */
object MapUtils {
    fun server(outbound: Map<String, Any?>): Any = outbound["server"] ?: ""

    fun serverPort(outbound: Map<String, Any?>): Any = outbound["server_port"] ?: 0
}
