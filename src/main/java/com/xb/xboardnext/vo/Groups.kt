/*
 * Drains a libbox outbound item iterator into a list, keeping iteration order.
 */
package com.xb.xboardnext.vo

import io.nekohasekai.libbox.OutboundGroupItem
import io.nekohasekai.libbox.OutboundGroupItemIterator

fun OutboundGroupItemIterator.toList(): List<OutboundGroupItem> {
    val list = mutableListOf<OutboundGroupItem>()
    while (hasNext()) {
        // Throws if next() yields null while hasNext() is true.
        list.add(next()!!)
    }
    return list
}
