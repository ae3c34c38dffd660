/*
 * Shows an indefinite Snackbar that hosts an inflated custom layout in place of its own text.
 * Tapping the bar or main_layout dismisses it, and the layout's button passes the click to
 * callback before dismissing.
 */
package com.zalvevik.app713744883.view

import android.app.Activity
import android.graphics.Color
import android.view.View
import com.zalvevik.app713744883.R
import com.google.android.material.snackbar.Snackbar

class InAppSnackbar(private val activity: Activity, private val viewId: Int, private val parent: View, private val callback: View.OnClickListener) {

    private fun buildSnackbar(): Snackbar {
        val snackbar = Snackbar.make(parent, "", Snackbar.LENGTH_INDEFINITE)
        val view = activity.layoutInflater.inflate(viewId, null)
        snackbar.view.setBackgroundColor(Color.TRANSPARENT)
        val layout = snackbar.view as Snackbar.SnackbarLayout
        // These values are in pixels, not dp.
        layout.setPadding(16,0,16,150)
        snackbar.view.setOnClickListener { snackbar.dismiss() }
        val mainview = view.findViewById<View>(R.id.main_layout)
        mainview.setOnClickListener { snackbar.dismiss() }


        // The update layout must contain btn_update, and any other layout must contain
        // btn_install; otherwise findViewById returns null and setting the listener throws.
        if(viewId== R.layout.dialog_inappupdate){
            val button = view.findViewById<View>(R.id.btn_update)

            button.setOnClickListener(View.OnClickListener {
                callback.onClick(it)
                snackbar.dismiss()
            })
        }else{
            val button = view.findViewById<View>(R.id.btn_install)
            button.setOnClickListener(View.OnClickListener {
                callback.onClick(it)
                snackbar.dismiss()

            })
        }

        // Index 0 places the custom view before the Snackbar's own empty text and action views.
        layout.addView(view, 0)
        return snackbar
    }

    fun show() {
        buildSnackbar().show()
    }

    companion object {}
}
