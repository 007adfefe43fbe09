/*
 * Runs the ad base activity's setup, records the new screen in the shared activity reference and
 * loads the bold Roboto typeface from the assets for subclasses.
 */
package com.example.imageblurbg

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle

import com.example.imageblurbg.AdsModel.AdsApiActivity

/**
 * Base of the screens that take part in the ad flow. activity is the last one created; it is a
 * companion member so that a subclass's own companion activity is not hidden by it.
 */
open class BaseActivity : AdsApiActivity() {
    /**
     * lateinit, so reading it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var typeface: Typeface

    companion object {
        lateinit var activity: Activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set after super.onCreate returns, so each new screen replaces the previous one here.
        activity = this
        typeface = Typeface.createFromAsset(assets, "Roboto-Bold.ttf")
    }
}
