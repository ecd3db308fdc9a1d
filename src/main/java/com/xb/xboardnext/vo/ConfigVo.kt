package com.xb.xboardnext.vo

/**
 * Only the two counters may be null; both lists are non-null but may be empty.
 */
class ConfigVo (
    val ld: Long?,//用户餘額
    val ls: Long?,//用户流量
    var title: String,//名稱
    var address: String,//地址
    var webServer: List<String>,//web API
    var confServer: List<String>//config tools API
)
