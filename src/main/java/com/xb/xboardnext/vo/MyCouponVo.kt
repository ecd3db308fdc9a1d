/*
 * Holds a coupon's name, code, and stime/etime times; both limits default to -1.
 */
package com.xb.xboardnext.vo

class MyCouponVo(var name: String, var code: String, var stime: Long, var etime: Long, var limitUse: Int = -1, var limitUser: Int = -1) {
    /**
     * Copies every field from another coupon.
     */
    constructor(item: MyCouponVo) : this(item.name, item.code, item.stime, item.etime, item.limitUse, item.limitUser)

}
