/*
 * Task callback whose completion and failure handlers both do nothing at all.
 */
package com.zalvevik.app713744883.cart

import privaza.android.baselib.callbacks.TaskCallback

class QuietTaskCallback : TaskCallback {
    override fun onTaskCompleted(response: Any) {}

    override fun onTaskFailed(response: Any) {}
}
