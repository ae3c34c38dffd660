/*
 * Holds one shared object; getValue throws if none was set.
 */
package com.zalvevik.app713744883.workmanager

object PendingDataStore {
    private var value: Any? = null

    fun setValue(value: Any?) {
        this.value = value
    }

    fun getValue(): Any {
        return value!!
    }
}
