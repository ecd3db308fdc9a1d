/*
 * Mutable holder for one advertisement's name, link, status and content.
 */
package com.xb.xboardnext.vo

class ADVo(
    var name: String,
    var link: String,
    var status: String,
    var content: String
)
