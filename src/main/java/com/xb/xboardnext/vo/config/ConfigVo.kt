/*
 * Gathers the log, experimental, route and DNS settings and the inbound and outbound entry lists
 * into one root object. The lists and their maps are stored as passed, not copied, so later edits
 * by either holder show up in both.
 */
package com.xb.xboardnext.vo.config

class ConfigVo(log:LogVo,experimental:ExpVo, inbounds: MutableList<MutableMap<String, @JvmSuppressWildcards Any>>,
                    outbounds: MutableList<MutableMap<String, @JvmSuppressWildcards Any>>,
                    route:RouteVo, dns: DnsVo
) {
    val log:LogVo
    val experimental:ExpVo
    val inbounds:MutableList<MutableMap<String, @JvmSuppressWildcards Any>>
    val outbounds:MutableList<MutableMap<String, @JvmSuppressWildcards Any>>
    val route:RouteVo
    val dns: DnsVo
    init {
        this.log=log
        this.experimental=experimental
        this.inbounds=inbounds
        this.outbounds=outbounds
        this.route=route
        this.dns = dns
    }
}
