/*
 * Plain mutable record of five string fields, with no behaviour attached.
 */
package com.xb.xboardnext.vo

class AllVo(
    var id: String,
    var code: String,
    var type: String,
    var name: String,
    var value: String
)
