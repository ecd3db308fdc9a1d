/*
 * Supplies static no-op callbacks for CommandClient.Handler events such as logs, clash mode,
 * groups, status and connection changes, plus bridge methods that forward their arguments
 * unchanged to the matching default. Every default body is empty, so calling any bridge has no
 * effect and never touches the handler, which may be null.
 */
package io.nekohasekai.sfa.utils

import io.nekohasekai.libbox.StatusMessage

// Default bodies of the CommandClient.Handler callbacks and the bridges that call them.
abstract class CommandClientHandlers {
    companion object {
        @JvmStatic
        fun defaultAppendLogs(handler: CommandClient.Handler?, message: List<*>) {}

        @JvmStatic
        fun defaultClearLogs(handler: CommandClient.Handler?) {}

        @JvmStatic
        fun defaultInitializeClashMode(handler: CommandClient.Handler?, modeList: List<*>, currentMode: String) {}

        @JvmStatic
        fun defaultOnConnected(handler: CommandClient.Handler?) {}

        @JvmStatic
        fun defaultOnDisconnected(handler: CommandClient.Handler?) {}

        @JvmStatic
        fun defaultUpdateClashMode(handler: CommandClient.Handler?, newMode: String) {}

        @JvmStatic
        fun defaultUpdateGroups(handler: CommandClient.Handler?, newGroups: List<*>) {}

        @JvmStatic
        fun defaultUpdateStatus(handler: CommandClient.Handler?, status: StatusMessage) {}

        /**
         * Each bridge keeps its default's signature and only renames parameters, so changing a
         * default body changes what its bridge does.
         */
        @JvmStatic
        fun appendLogs(handler: CommandClient.Handler?, list: List<*>) = defaultAppendLogs(handler, list)

        @JvmStatic
        fun clearLogs(handler: CommandClient.Handler?) = defaultClearLogs(handler)

        @JvmStatic
        fun initializeClashMode(handler: CommandClient.Handler?, list: List<*>, mode: String) =
            defaultInitializeClashMode(handler, list, mode)

        @JvmStatic
        fun onConnected(handler: CommandClient.Handler?) = defaultOnConnected(handler)

        @JvmStatic
        fun onDisconnected(handler: CommandClient.Handler?) = defaultOnDisconnected(handler)

        @JvmStatic
        fun updateClashMode(handler: CommandClient.Handler?, mode: String) = defaultUpdateClashMode(handler, mode)

        @JvmStatic
        fun updateGroups(handler: CommandClient.Handler?, list: List<*>) = defaultUpdateGroups(handler, list)

        @JvmStatic
        fun updateStatus(handler: CommandClient.Handler?, message: StatusMessage) = defaultUpdateStatus(handler, message)
    }
}
