package com.xb.xboardnext.vo

/**
 * 订单信息
 */
class OrderInfo(
    val id: String,
    val email: String,
    val orderNo: String,
    val method: String,
    val account: String,
    val payNum: String,
    val payLimit: String,
    val status: String,
    val ctime: Long,
    val etime: Long?
) {

}
