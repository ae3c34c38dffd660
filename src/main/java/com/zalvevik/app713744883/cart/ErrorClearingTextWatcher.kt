/*
 * Watches an input field's text. On each change it clears any error shown on the field's input
 * layout and writes the whole new text into the integrations model, so the model always holds what
 * the field currently shows.
 */
package com.zalvevik.app713744883.cart

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.ui.databinding.UiMaterialMidTextBinding

class ErrorClearingTextWatcher(private val textField: UiMaterialMidTextBinding,
                               private val model: IntegrationsModel
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // The layout is only touched when an error is actually showing.
        if (!TextUtils.isEmpty(textField.inputLayout.error)) {
            textField.inputLayout.isErrorEnabled = false
            textField.inputLayout.error = null
        }

        // Update the model with the latest text
        val newData = s.toString()
        model.setValue(newData)
    }

    override fun afterTextChanged(s: Editable) {}
}
