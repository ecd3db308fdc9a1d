/*
 * Holds logging settings, fixed at construction; the defaults are debug off, level "info" and
 * persist on.
 */
package com.xb.xboardnext.vo.config

class LogVo(debug:Boolean=false,level:String="info",output: String="",persist:Boolean=true) {
    val debug:Boolean
    val level:String
    val output:String
    val persist:Boolean
    init {
        this.debug=debug
        this.level=level
        this.output=output
        this.persist=persist
    }
}
