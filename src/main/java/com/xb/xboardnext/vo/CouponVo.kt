package com.xb.xboardnext.vo

/**
 * How value applies depends on type. As a plain class, two coupons compare by reference, never by
 * code.
 */
class CouponVo(
    var code: String,//優惠碼
    var name: String,//優惠碼名稱
    var email: String,//email後綴
    var type: Int,//優惠碼類型1按金額優惠2按比例優惠
    var value: Int,//優惠
    var show: Boolean,//是否可用
    var limit_use: Int,//總使用次數限制
    var limit_use_with_user: Int,//每用户可使用次数限制
    var limit_plan_ids: List<Int>,//可用于指定訂閱
    var limit_period: List<String>,//限定周期
    var started_at: Long,//开始时间
    var ended_at: Long,//结束时间
    var limitUse:Int, //訂單支付個數
    var limitUser:Int,//用戶支付個數
    var stime: Long,//訂單生成時間
    var etime: Long,//訂單支付時間
)
