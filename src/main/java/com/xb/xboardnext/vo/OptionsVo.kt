/*
 * Selectable option holding value, label, server, host and port, image source, a count, and a
 * selected flag.
 */
package com.xb.xboardnext.vo

class OptionsVo(var value: String, var label: String, var server: String, var host: String, var port: Int, var imgSrc: String, var num: Int, var selected: Boolean) {
    /**
     * Copies all eight fields from another option.
     */
    constructor(item: OptionsVo) : this(item.value, item.label, item.server, item.host, item.port, item.imgSrc, item.num, item.selected)

}
