/*
 * Uses Glide to show the cut-out image saved under KEY_IMAGE_MASK_PATH in an ImageView, and
 * attaches a MultiTouchListener to that view for touch handling.
 */
package com.example.imageblurbg

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.example.imageblurbg.touch.MultiTouchListener
import com.example.others.MyPreference

open class Main2Activity : AppCompatActivity() {

    lateinit var imagestic: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        imagestic = findViewById(R.id.imagestic)
        Glide.with(this).load(MyPreference.getAppPrefString("KEY_IMAGE_MASK_PATH")).into(imagestic)
        imagestic.setOnTouchListener(MultiTouchListener())
    }
}
