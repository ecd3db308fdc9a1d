/*
 * Holds one server name, which is "Local-DNS" unless another is given.
 */
package com.xb.xboardnext.vo.config

class Resolver(server: String="Local-DNS") {
    val server: String
    init {
        this.server=server
    }
}
