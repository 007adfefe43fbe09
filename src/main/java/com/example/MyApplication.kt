/*
 * Keeps the process-wide application object in a static field assigned by its constructor,
 * installs multidex when the base context is attached, sets a StrictMode VM policy built with no
 * options, and offers a decimal rounding helper.
 */
package com.example

import android.content.Context
import android.os.StrictMode

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

class MyApplication : MultiDexApplication() {

    init {
        instance = this
    }


    override fun onCreate() {
        super.onCreate()
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
    }

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    companion object {
        @JvmField
        var instance: MyApplication? = null

        fun instance(): Context {
            if (instance == null) {
                instance = MyApplication()
            }
            return instance!!
        }

        // Rounds to the given number of decimal places (round half to even)
        fun round(value: Double, places: Int): Double {
            // Builds the factor 10^places by repeated multiplication, so zero or negative places
            // give factor 1; for example round(1.25, 1) scales to 12.5, rint picks the even 12,
            // and dividing by 10 gives 1.2.
            var factor = 1.0
            for (i in 0 until places) {
                factor *= 10.0
            }
            return Math.rint(value * factor) / factor
        }
    }
}
