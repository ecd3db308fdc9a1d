package com.xb.xboardnext.vo

/**
 * 广播基础对象
 */
class NoticeVo(
    var id: String,
    var type: String,
    var name: String,
    var content: String,
    var link: String,
    var status: String,
    var ctime: Long,
    var etime: Long
) {

}
