package com.xb.xboardnext.vo

/**
 * The amount is a Double, so summed amounts can carry binary rounding error.
 */
class Details (
    val get_amount: Double,//充值餘額
    val trade_no: String,//交易號
    var created_at: Long//日期
)
