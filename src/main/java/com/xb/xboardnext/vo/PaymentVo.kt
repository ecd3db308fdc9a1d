package com.xb.xboardnext.vo

// 支付方式
class PaymentVo(
    var id: Int,
    var payment: String,
    var name: String,
    var icon: String,
    var handling_fee_percent: String = "0.00",
    var handling_fee_fixed: Int = 0
)
