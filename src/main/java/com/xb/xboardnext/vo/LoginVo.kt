/*
 * Login payload data class whose secondary constructor builds a new instance from another's five
 * fields.
 */
package com.xb.xboardnext.vo

data class LoginVo(
    var auth_data: String,
    var is_admin: Boolean,
    var token: String,
    var email: String,
    var password: String
) {
    constructor(item: LoginVo) : this(
        item.auth_data,
        item.is_admin,
        item.token,
        item.email,
        item.password
    )
}
