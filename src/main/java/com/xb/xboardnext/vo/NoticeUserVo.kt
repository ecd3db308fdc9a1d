package com.xb.xboardnext.vo

/**
 * 广播记录对象
 */
class NoticeUserVo(
    var id: String,
    var type: String,
    var email: String,
    var read: String,  //已读
    var ctime: Long,
    var etime: Long,
    var notice: NoticeVo
)
