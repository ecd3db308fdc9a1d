/*
 * Guards the pool's acquire and release with one shared lock, so only one thread at a time runs
 * either call.
 */
package app.cache

import app.pool.ObjectPool

class SynchronizedPool(size: Int) : ObjectPool(size) {
    @JvmField
    val lock = Any()
    override fun acquire(): Any? = synchronized(lock) { super.acquire() }
    override fun release(instance: Any): Boolean = synchronized(lock) { super.release(instance) }
}
