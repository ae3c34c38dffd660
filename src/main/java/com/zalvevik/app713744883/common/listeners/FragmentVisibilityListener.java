package com.zalvevik.app713744883.common.listeners;

/** Told when its fragment comes on screen (true) or leaves it (false). */
public interface FragmentVisibilityListener {
    void onFragmentVisible(boolean isVisible);
}
