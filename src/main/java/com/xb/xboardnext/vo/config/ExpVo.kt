/*
 * Wraps the cache settings object as the experimental section.
 */
package com.xb.xboardnext.vo.config

class ExpVo(cache_file: CacheVo) {
    val cache_file: CacheVo
    init {
        this.cache_file=cache_file
    }
}
