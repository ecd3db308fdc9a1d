/*
 * Order record with trade number, period, Float total, status code, plan, and creation time.
 */
package com.xb.xboardnext.vo

class MyOrderVo(var trade_no: String,var period:String, var total_amount: Float, var status: Int, var plan:PlanVo, var created_at: Long) {
    /**
     * The copy keeps the same PlanVo reference as the source order.
     */
    constructor(item: MyOrderVo) : this(item.trade_no, item.period, item.total_amount, item.status, item.plan, item.created_at)

}
