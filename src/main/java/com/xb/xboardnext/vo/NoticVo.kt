/*
 * Holds a notice's title, text, icon, count, group, and two index values.
 */
package com.xb.xboardnext.vo

/**
 * fragmentIdx and openIdx are separate Int values.
 */
class NoticVo(
    var title: String,
    var text: String,
    var fragmentIdx: Int,
    var openIdx:Int,
    var icon: Int,
    var count: Int,
    var group: String,
) {

}
