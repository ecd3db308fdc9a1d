/*
 * Holds five form strings for email, password, email code, confirmation and invite code.
 */
package com.xb.xboardnext.vo

data class SendVo(
    var email: String,
    var password: String,
    var email_code: String,
    var confrimPwd: String,
    var invite_code: String
) {
    /**
     * Copies every field from another SendVo.
     */
    constructor(item: SendVo) : this( item.email, item.password, item.email_code,item.confrimPwd, item.invite_code )
}
