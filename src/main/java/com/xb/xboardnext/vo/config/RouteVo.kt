/*
 * Holds routing rules as key-value maps, rule sets as string-to-string maps, an enabled flag that
 * defaults on, a final target and a default resolver. Fields are set once, but the lists stay
 * shared with the caller.
 */
package com.xb.xboardnext.vo.config

class RouteVo(rules:MutableList<MutableMap<String, @JvmSuppressWildcards Any>>,rule_set:MutableList<MutableMap<String, String>>,
                   enabled:Boolean=true,final:String="",default_domain_resolver: Resolver) {
    val rules:MutableList<MutableMap<String, @JvmSuppressWildcards Any>>
    val rule_set:MutableList<MutableMap<String, String>>
    val enabled:Boolean
    val final:String
    val default_domain_resolver:Resolver
    init {
        this.rules=rules
        this.rule_set=rule_set
        this.enabled=enabled
        this.final=final
        this.default_domain_resolver=default_domain_resolver
    }
}
