/*
 * Holds a ConfigVo and string list; the copy constructor shares both objects.
 */
package com.xb.xboardnext.vo

class OssVo(var config: ConfigVo, var oss: List<String>) {
    constructor(item: OssVo) : this(item.config, item.oss)
}
