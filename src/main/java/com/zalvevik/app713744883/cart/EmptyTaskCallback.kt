/*
 * Task callback that ignores both completion and failure, doing nothing either way.
 */
package com.zalvevik.app713744883.cart

import privaza.android.baselib.callbacks.TaskCallback

class EmptyTaskCallback : TaskCallback {
    override fun onTaskCompleted(response: Any) {}
    override fun onTaskFailed(response: Any) {}
}
