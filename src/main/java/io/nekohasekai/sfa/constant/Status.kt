/*
 * The states BoxService moves through and reports to callbacks.
 */
package io.nekohasekai.sfa.constant

enum class Status {
    Stopped,
    Starting,
    Started,
    Stopping,
}
