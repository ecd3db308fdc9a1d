/*
 * Wraps lazy in synchronized and unsynchronized modes; resolve uses one file-level registry,
 * created as Registry(1) on its first call, under a lock.
 */
package app.util

import app.support.Registry

private var registry: Registry? = null
fun <T> synchronizedLazy(initializer: () -> T): Lazy<T> = lazy(initializer)
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
@Synchronized
fun <S> resolve(k: Key<S>) =
        (
                registry ?: Registry(1).also { registry = it }
                ).get(
                k
        ) as Component
