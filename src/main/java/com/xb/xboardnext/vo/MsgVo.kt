/*
 * Bundles chat logs, system and dialog notices, and their counts.
 */
package com.xb.xboardnext.vo

class MsgVo(var chatData: List<ChatLog>, var chatNum: Int, var systemData: List<NoticeUserVo>, var dialogData: List<NoticeUserVo>, var systemNum: Int){

}
