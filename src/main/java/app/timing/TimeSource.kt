/*
 * Abstract source of a timestamp, a clock type and an output sink listener; initializing the class
 * reads ByteValue.DEFAULT.
 */
package app.timing

import app.buffer.ByteValue
import app.buffer.OutputSink

abstract class TimeSource {

    abstract fun getTimestamp(): Long

    abstract fun getClock(): MediaType

    abstract fun setListener(sink: OutputSink)

    companion object {
        init {
            // 类加载时读取共享的默认值
            ByteValue.DEFAULT
        }
    }
}
