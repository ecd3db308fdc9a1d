package com.xb.xboardnext.vo

// 支付返回信息
class PayResVo(
    val type: Int,
    val data: String,
    val params: Map<String, String>?
)
