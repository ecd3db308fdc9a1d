package com.xb.xboardnext.vo

/**
 * File part of a chat message (ChatLog.fileMsg as JSON). downFlag "N" shows the file inline from
 * the message body; any other value offers it as a download.
 */
class FileVo(
    var name: String = "",
    var type: String = "",
    var fileSize: String = "",
    var downFlag: String = ""
)
