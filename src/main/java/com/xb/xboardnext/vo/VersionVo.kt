/*
 * Describes one release by platform, arch, version and URL, as eight mutable strings.
 */
package com.xb.xboardnext.vo

class VersionVo(
    var id: String,
    var type: String,
    var platform: String,
    var arch: String,
    var name: String,
    var version: String,
    var url: String,
    var remark: String
)
