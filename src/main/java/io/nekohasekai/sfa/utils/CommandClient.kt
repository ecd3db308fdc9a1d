/*
 * Keeps one libbox command client open for one of three subscriptions (status, groups or clash
 * mode) and passes its callbacks on to a Handler. connect() first tears down any earlier client,
 * then builds options for the chosen command. It creates the client with the inner ClientHandler
 * adapter and connects on the IO dispatcher. The client is stored only if its job was not
 * cancelled meanwhile. disconnect() cancels a pending connect and closes the stored client.
 * Iterators from libbox are turned into lists before they reach the Handler.
 */
package io.nekohasekai.sfa.utils

import io.nekohasekai.libbox.CommandClientHandler
import io.nekohasekai.libbox.CommandClientOptions
import io.nekohasekai.libbox.Libbox
import io.nekohasekai.libbox.OutboundGroup
import io.nekohasekai.libbox.OutboundGroupIterator
import io.nekohasekai.libbox.StatusMessage
import io.nekohasekai.libbox.StringIterator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** Connects to the running core and hands what it reports, for one connection type, to the handler. */
class CommandClient(
    private val scope: CoroutineScope,
    private val connectionType: ConnectionType,
    private val handler: Handler,
) {

    /**
     * Each value picks exactly one libbox command in connect(), so one instance delivers only that
     * command's callbacks.
     */
    enum class ConnectionType {
        Status, Groups, ClashMode
    }

    /** Called off the main thread. */
    interface Handler {
        /**
         * Every method has an empty default, so an implementer overrides only the callbacks its
         * connection type produces.
         */
        fun onConnected() {}
        fun onDisconnected() {}
        fun updateStatus(status: StatusMessage) {}
        fun updateGroups(newGroups: List<OutboundGroup>) {}
        fun initializeClashMode(modeList: List<String>, currentMode: String) {}
        fun updateClashMode(newMode: String) {}
        fun appendLogs(message: List<String>) {}
        fun clearLogs() {}
    }

    /**
     * Written from the IO coroutine and read and cleared by disconnect() on the caller's thread,
     * so it is volatile.
     */
    @Volatile
    private var commandClient: io.nekohasekai.libbox.CommandClient? = null
    private var connectJob: Job? = null

    fun connect() {
        // Calling connect() twice replaces the earlier client instead of leaving two connected.
        disconnect()
        val options = CommandClientOptions()
        options.command = when (connectionType) {
            ConnectionType.Status -> Libbox.CommandStatus
            ConnectionType.Groups -> Libbox.CommandGroup
            ConnectionType.ClashMode -> Libbox.CommandClashMode
        }
        options.statusInterval = 1_000_000_000L // one second
        // ClientHandler is an inner class, so its callbacks reach this instance's handler.
        val client = Libbox.newCommandClient(ClientHandler(), options)
        connectJob = scope.launch(Dispatchers.IO) {
            try {
                client.connect()
            } catch (e: Exception) {
                e.printStackTrace()
                return@launch
            }
            // If disconnect() cancelled the job while connect() was running, the new client is
            // closed here instead of being stored, so it does not stay open after the caller let
            // it go.
            if (isActive) commandClient = client else runCatching { client.disconnect() }
        }
    }

    fun disconnect() {
        // Cancelling does not stop a connect call that is already running; the isActive check
        // after it covers that case.
        connectJob?.cancel()
        connectJob = null
        // runCatching lets the field be cleared even when disconnecting throws.
        commandClient?.let { runCatching { it.disconnect() } }
        commandClient = null
    }

    private inner class ClientHandler : CommandClientHandler {
        override fun connected() = handler.onConnected()

        /**
         * The disconnect message is dropped; the handler learns only that the link ended.
         */
        override fun disconnected(message: String?) = handler.onDisconnected()

        override fun writeStatus(message: StatusMessage) = handler.updateStatus(message)

        /**
         * The iterator is drained into a list, so an empty iterator still reaches the handler as
         * an empty list.
         */
        override fun writeGroups(groups: OutboundGroupIterator) {
            val list = mutableListOf<OutboundGroup>()
            while (groups.hasNext()) list.add(groups.next())
            handler.updateGroups(list)
        }

        override fun initializeClashMode(modeList: StringIterator, currentMode: String) {
            val list = mutableListOf<String>()
            while (modeList.hasNext()) list.add(modeList.next())
            handler.initializeClashMode(list, currentMode)
        }

        override fun updateClashMode(newMode: String) = handler.updateClashMode(newMode)
    }
}
