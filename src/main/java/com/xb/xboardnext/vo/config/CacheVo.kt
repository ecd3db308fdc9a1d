/*
 * Holds cache settings as read-only fields; by default the cache is enabled, persisted and given a
 * file path and id.
 */
package com.xb.xboardnext.vo.config

class CacheVo(enabled:Boolean=true,path:String="cache.db",cache_id:String="cache_db",persist:Boolean=true) {
    val enabled: Boolean
    val path: String
    val cache_id: String
    val persist: Boolean
    init {
        this.enabled = enabled
        this.path = path
        this.cache_id = cache_id
        this.persist = persist
    }
}
