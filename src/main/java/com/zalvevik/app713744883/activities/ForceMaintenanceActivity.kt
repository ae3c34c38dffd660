/*
 * Shows a fixed maintenance screen, replacing its text view's message with the extra_details
 * string when the launching intent carries one.
 */
package com.zalvevik.app713744883.activities

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zalvevik.app713744883.R

class ForceMaintenanceActivity : AppCompatActivity() {
    private lateinit var tvMessage: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_maintenance)
        tvMessage = findViewById(R.id.ui_expire_textView)
        // Without the extra, the text the layout gives this view stays on screen.
        if (intent != null && intent.hasExtra("extra_details")) {
            val messageDescription = intent.getStringExtra("extra_details")
            tvMessage.text = messageDescription
        }
    }
}
