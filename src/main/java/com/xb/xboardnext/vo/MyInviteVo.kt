/*
 * Pairs a nullable list of invite codes with a list of integer stats.
 */
package com.xb.xboardnext.vo

class MyInviteVo(var codes: List<InviteVo>?, var stat: List<Int>) {

}
