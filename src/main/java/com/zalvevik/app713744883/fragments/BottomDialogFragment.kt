/*
 * Shows a bottom sheet whose action button may give haptic feedback, notifies whichever host
 * implements OnActionListener, then dismisses the sheet. The binding is set in onCreateView before
 * onViewCreated wires the click handler.
 */
package com.zalvevik.app713744883.fragments

import android.os.Build
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvevik.app713744883.R
import com.zalvevik.app713744883.activities.BaseActivity
import com.zalvevik.app713744883.checkout2.BottomDialogBinding

class BottomDialogFragment : BaseBottomSheetFragment() {

    private lateinit var binding: BottomDialogBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = BottomDialogBinding.inflate(inflater, container, false)
        val view = binding.root
        // The dialog and its window may be null, so the slide animation is applied only when both
        // exist.
        dialog?.window?.setWindowAnimations(R.style.bottom_dialog_animation)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.actionButton.setOnClickListener {
            // The host activity must be a BaseActivity; any other host makes this cast throw
            // ClassCastException.
            val isHapticEnabled = (activity as BaseActivity).isHapticEnabled()
            if (isHapticEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        // CONFIRM needs API 30, so on older versions no feedback is given even
                        // with haptics enabled.
                        view.performHapticFeedback(HapticFeedbackConstants.CONFIRM)
                    }
                }
            }

            // The hosting activity takes precedence over the parent fragment
            val listener = activity as? OnActionListener
            val fragmentListener = parentFragment as? OnActionListener
            // onAction returns Unit, which is non-null, so the parent fragment is called only when
            // the activity is not a listener.
            listener?.onAction() ?: fragmentListener?.onAction()

            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnActionListener {
        fun onAction()
    }

    companion object {
        fun newInstance() = BottomDialogFragment()
    }
}
