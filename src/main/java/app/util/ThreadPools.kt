package app.util

import app.concurrent.PoolThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min

fun FixedThreadPool(isDaemon: Boolean): ExecutorService {
    // Determine how many threads is appropriate based on CPU
    // But ensure at least 2 threads are running
    // and never more than 4 threads
    val threadFactory = PoolThreadFactory(isDaemon)
    // Processors minus one, clamped to 2..4: 8 cores give 4 threads, 2 cores give 2.
    val maxThreads =
        max(2, 
            min(
                Runtime.getRuntime().availableProcessors() - 1,
        4))
    return Executors.newFixedThreadPool(maxThreads, threadFactory)
}
