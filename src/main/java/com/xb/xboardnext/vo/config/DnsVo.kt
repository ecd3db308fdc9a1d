/*
 * Holds DNS server and rule maps, three flags that default to false, and a final server name.
 */
package com.xb.xboardnext.vo.config

class DnsVo(
    val servers: MutableList<MutableMap<String, @JvmSuppressWildcards Any>>,
    val rules: MutableList<MutableMap<String, @JvmSuppressWildcards Any>>,
    val optionA: Boolean=false,
    val optionB: Boolean=false,
    val optionC: Boolean=false,
    val final: String="Remote-DNS"
)
