/*
 * Holds one factory method, createWebSheet, which returns a new WebViewFragment instance on every
 * call.
 */
package com.zalvevik.app713744883.fragments.sheet;

import androidx.fragment.app.Fragment;

public class WebSheetFragment extends Fragment {
    public Fragment createWebSheet(final String url) {
        return new com.zalvevik.app713744883.fragments.sheet.WebViewFragment();
    }
}
