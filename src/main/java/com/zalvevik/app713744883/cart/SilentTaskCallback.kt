/*
 * Task callback that silently drops every completion and failure it receives.
 */
package com.zalvevik.app713744883.cart

import privaza.android.baselib.callbacks.TaskCallback

class SilentTaskCallback : TaskCallback {
    override fun onTaskCompleted(response: Any) {}
    override fun onTaskFailed(response: Any) {}
}
