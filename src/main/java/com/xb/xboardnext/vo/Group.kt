/*
 * Kotlin snapshot of a libbox outbound group that keeps its selection and expand state.
 */
package com.xb.xboardnext.vo

import io.nekohasekai.libbox.OutboundGroup

data class Group(
    val tag: String,
    val type: String,
    val selectable: Boolean,
    var selected: String,
    var isExpand: Boolean,
    var items: List<GroupItem>
) {

    /**
     * Converts each iterated item into a GroupItem, which consumes the source iterator.
     */
    constructor(item: OutboundGroup) : this(
        item.tag,
        item.type,
        item.selectable,
        item.selected,
        item.isExpand,
        item.items.toList().map { GroupItem(it) }
    )
}
