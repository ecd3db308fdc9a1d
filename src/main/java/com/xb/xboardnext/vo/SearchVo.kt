/*
 * Holds eight mutable string fields and, as a plain class, compares by identity.
 */
package com.xb.xboardnext.vo

class SearchVo(
    var id: String,
    var type: String,
    var email: String,
    var code: String,
    var name: String,
    var value: String,
    var host: String,
    var ico: String
)
