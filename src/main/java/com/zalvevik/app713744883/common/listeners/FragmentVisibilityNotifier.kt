package com.zalvevik.app713744883.common.listeners

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Tells a fragment that is a [FragmentVisibilityListener] when it comes on screen (resumed) and
 * leaves it (paused), through its activity's fragment manager.
 */
class FragmentVisibilityNotifier private constructor(private val listener: FragmentVisibilityListener) :
    FragmentManager.FragmentLifecycleCallbacks() {

    override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
        if (f === listener) listener.onFragmentVisible(true)
    }

    override fun onFragmentPaused(fm: FragmentManager, f: Fragment) {
        if (f === listener) listener.onFragmentVisible(false)
    }

    override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
        if (f === listener) fm.unregisterFragmentLifecycleCallbacks(this)
    }

    companion object {
        /** Starts telling [listener] (a fragment of [context]) its visibility; other contexts are ignored. */
        fun register(context: Context?, listener: FragmentVisibilityListener) {
            val activity = context as? FragmentActivity ?: return
            activity.supportFragmentManager.registerFragmentLifecycleCallbacks(FragmentVisibilityNotifier(listener), true)
        }
    }
}
