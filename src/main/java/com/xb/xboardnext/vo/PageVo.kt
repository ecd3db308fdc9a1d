/*
 * Pairs total, page and size counts with an untyped data payload.
 */
package com.xb.xboardnext.vo

data class PageVo(var total: Int, var page: Int, var size: Int, var data: Any)
