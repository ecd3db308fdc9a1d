package com.xb.xboardnext.vo

// 新订单
class OrderVo (
    val id: Int,
    val user_id: Int,
    val plan_id: Int,
    val payment_id: Int?,
    val type: Int,
    val period: String,
    val trade_no: String,
    val status: Int,
    val created_at: Long,
    val updated_at: Long,
    val plan: PlanVo,
    val payment: PaymentVo,
    val discount_amount: Double = 0.0,   //优惠金额
    val surplus_amount: Double = 0.0,    //剩余价值
    val handling_amount: Double = 0.0,   //手续费
    val balance_amount: Double = 0.0,    //余额抵消
    val refund_amount: Double = 0.0,     //退款金额
    val total_amount: Double = 0.0,      //总支付
    var payData: PayResVo?,              //支付数据
)
