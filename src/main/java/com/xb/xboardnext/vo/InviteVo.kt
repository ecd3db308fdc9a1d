/*
 * Mutable invite-code record with count, status, owner id and timestamps.
 */
package com.xb.xboardnext.vo

class InviteVo(
    var code: String,
    var pv: Int,
    var status: Boolean,
    var user_id: Int,
    var created_at: Long,
    var updated_at: Long
)
