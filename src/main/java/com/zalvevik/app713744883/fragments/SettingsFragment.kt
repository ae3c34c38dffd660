/*
 * Shows a settings screen with one switch that reflects a notification preference kept through
 * appUtils. onCreateView inflates the layout, sets the switch before attaching its listener, and
 * reports the screen; each later toggle is passed to appUtils and PAEventLogger.
 */
package com.zalvevik.app713744883.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.databinding.DataBindingUtil
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.checkout.AppLogger
import com.zalvevik.app713744883.databinding.FragmentSettingsBinding
import ecommerce.plobalapps.shopify.common.PAEventLogger

class SettingsFragment: BaseFragment() {
    companion object {
        private val TAG = "Settings-"
    }

    /**
     * Assigned only in onCreateView, so any earlier access throws.
     */
    private lateinit var binding: FragmentSettingsBinding

    override fun onCreateView(mInflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        AppLogger.log(TAG + "onCreateView")
        binding = DataBindingUtil.inflate(mInflater, R.layout.fragment_settings, group, false)

        // Set before the listener is attached, so this first value triggers no write or event.
        binding.notificationSwitch.isChecked = appUtils.notificationPreference(false, false)

        binding.notificationSwitch.setOnCheckedChangeListener { button, checked ->
            onNotificationSwitchChanged(button, checked)
        }

        appUtils.trackScreen(getString(R.string.settings), activity)
        return binding.root
    }

    /**
     * Runs on every toggle: calls notificationPreference with true plus the new state, then sends
     * the same state to the event logger.
     */
    private fun onNotificationSwitchChanged(button: CompoundButton, checked: Boolean) {
        appUtils.notificationPreference(true, checked)
        PAEventLogger.getInstance(activity).setUsersNotification(activity, checked)
    }

    override fun onResume() {
        AppLogger.log(TAG + "onResume")
        super.onResume()
    }
}
