/*
 * Describes a plan with its stored attributes, a nullable price for each period and for reset, and
 * extra display fields such as the price number and suffix, coloured and grey text, tags, PlanMsg
 * notes and PlanFlag badges. Most stored attributes are val, while the display fields are var so
 * they can be filled in after construction.
 */
package com.xb.xboardnext.vo

/**
 * Only the five trailing Double fields default to 0.0. Every other parameter, including the
 * nullable ones and payUrl, must be passed, so a new field without a default needs every caller
 * updated.
 */
class PlanVo(
    var group_id: Int?,
    var group: AllVo?,
    var prices: Map<String, Any>?,
    var id: Int,
    var name: String,
    val capacity_limit: Long?,
    var content: String?,
    val created_at: Long,
    val device_limit: Int,
    val half_year_price: Double?,
    val month_price: Double?,
    val onetime_price: Double?,
    val quarter_price: Double?,
    val renew: Boolean,
    val reset_price: Double?,
    val reset_traffic_method: Int,
    val show: Boolean,
    val sort: Int,
    val speed_limit: Long,
    var tags: List<String>?,
    val three_year_price: Double?,
    val transfer_enable: Long,
    val two_year_price: Double?,
    val updated_at: Long,
    val year_price: Double?,
    var pps: List<Map<String, Any>>,
    var isBuy: Boolean, //是否可以购买
    //显示相关
    var price_num: Double, //价格数值
    var price_suf: String, //价格后缀
    var period: String, //价格类型 月年
    var gtype: String?, //彩色文字
    var gname: String?, //灰色文字
    var subTitle: String?, //底部标题
    var mytags: List<String>?, //标签
    var myccs: List<PlanMsg>?,//说明内容
    var flags: List<PlanFlag>?,//热卖标签
    var planValue: Map<String, Long>,
    var value_num: Double = 0.0,
    var surplus_amount: Double = 0.0, // 折旧后总价
    var method_value: Double = 0.0, // 抵扣金额
    var sub_num: Double = 0.0, // 使用对流量 //ratio
    var total_num: Double = 0.0,
    var payUrl: String?
)
