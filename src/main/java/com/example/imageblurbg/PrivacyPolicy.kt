/*
 * Only inflates activity_privacy_policy and makes its back arrow act as a system back press; it
 * holds no state.
 */
package com.example.imageblurbg

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

/** Shows the app's privacy policy. */
class PrivacyPolicy : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_policy)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
    }
}
