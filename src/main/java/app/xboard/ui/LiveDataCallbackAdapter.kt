/*
 * Wraps a StatusUpdateHandler as a LiveData Observer and hands each new value to it. Equality and
 * hash code follow the wrapped handler, so two adapters around the same handler are treated as the
 * same observer.
 */
package app.xboard.ui

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LiveDataCallbackAdapter(
    private val function: StatusUpdateHandler,
) : Observer<Any?>, FunctionAdapter {

    override fun equals(other: Any?): Boolean = other is Observer<*> && other is FunctionAdapter &&
        function == other.getFunctionDelegate()

    override fun getFunctionDelegate(): Function<*> = function
    override fun hashCode(): Int = function.hashCode()

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }
}
