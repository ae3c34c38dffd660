/*
 * Wraps a plain function as a LiveData Observer, passing each changed value straight to it.
 */
package com.zalvevik.app713744883.cart

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserverWrapper(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun onChanged(data: Any?) {
        function(data)
    }

    // Two wrappers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean {
        return if (other is Observer<*> && other is FunctionAdapter) functionDelegate == other.functionDelegate else false
    }

    override fun hashCode(): Int {
        // Hashing the wrapped function keeps hashCode consistent with equals, so two wrappers of
        // one function hash alike.
        return functionDelegate.hashCode()
    }
}
