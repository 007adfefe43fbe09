/*
 * Shows a finished image full screen and shares it with other apps through a send intent. onCreate
 * binds the views and loads the preview from either the "image_path" extra or the saved preference
 * path. It points each share button at createShareIntent with a target package, then clears the
 * temp folder through CommonMethods. createShareIntent copies the file into MediaStore to get a
 * content Uri and wraps the send intent in a chooser. img_path is the state the handlers share:
 * when it is null they fall back to the KEY_SAVED_IMAGE path.
 */
package com.example.imageblurbg

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.example.imageblurbg.utils.Utils
import com.example.others.MyPreference
import com.myapplication.common.CommonMethods

import java.io.FileNotFoundException

class ShareActivity : AppCompatActivity() {
    lateinit var txtTitle: TextView
    lateinit var btn_back: ImageView
    lateinit var ivWhatsapp: ImageView
    lateinit var ivFacebook: ImageView
    lateinit var ivInsta: ImageView
    lateinit var ivOther: ImageView
    lateinit var ivFinal: ImageView
    lateinit var llHome: ImageView
    /**
     * Set only in the "My Creation" branch of onCreate; when it stays null, every share handler
     * uses the KEY_SAVED_IMAGE preference through ?:.
     */
    var img_path: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hides the status bar for this window; it is set before the layout is inflated by
        // setContentView.
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.demo_activity_share)
        txtTitle = findViewById(R.id.txtTitle)
        btn_back = findViewById(R.id.btn_back)
        ivWhatsapp = findViewById(R.id.ivWhatsapp)
        ivFacebook = findViewById(R.id.ivFacebook)
        ivInsta = findViewById(R.id.ivInsta)
        ivOther = findViewById(R.id.ivOther)
        ivFinal = findViewById(R.id.ivFinal)
        llHome = findViewById(R.id.llHome)
        llHome.setVisibility(View.VISIBLE)
        txtTitle.setText("Save Photo")

        // Throws if Utils.str_act is null. From My Creation the preview and the share buttons
        // follow "image_path"; otherwise they use KEY_SAVED_IMAGE.
        if (Utils.str_act!!.equals("My Creation")) {
            img_path = intent.getStringExtra("image_path")
            Log.e("onCreate: ", "" + img_path)
            Glide.with(this).load(img_path).into(ivFinal)
        } else {
            Glide.with(this).load(MyPreference.getAppPrefString(MyPreference.KEY_SAVED_IMAGE)).into(ivFinal)
        }

        btn_back.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        ivWhatsapp.setOnClickListener(View.OnClickListener {
            createShareIntent("com.whatsapp", img_path ?: MyPreference.getAppPrefString(MyPreference.KEY_SAVED_IMAGE));
        })
        ivFacebook.setOnClickListener(View.OnClickListener {
            createShareIntent("com.facebook.katana", img_path ?: MyPreference.getAppPrefString(MyPreference.KEY_SAVED_IMAGE));
        })
        ivInsta.setOnClickListener(View.OnClickListener {
            createShareIntent("com.instagram.android", img_path ?: MyPreference.getAppPrefString(MyPreference.KEY_SAVED_IMAGE));
        })

        ivOther.setOnClickListener(View.OnClickListener {
            createShareIntent("", img_path ?: MyPreference.getAppPrefString(MyPreference.KEY_SAVED_IMAGE));
        })
        llHome.setOnClickListener(View.OnClickListener {
            Utils.ads_cnt=1
            var intent = Intent(this@ShareActivity, FirstActivity::class.java)
            // With CLEAR_TOP plus SINGLE_TOP, a FirstActivity already in the task is kept and gets
            // the intent in onNewIntent, and the activities above it are finished.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(intent)
        })
        // Runs on every onCreate, including recreation after rotation, and deletes the folder that
        // CommonMethods.deleteTempFolder chooses.
        CommonMethods.deleteTempFolder(this)

    }

    /**
     * Does nothing when image_path is null. Otherwise it shares one image, aimed at packageName
     * unless that name is empty.
     */
    fun createShareIntent(packageName: String, image_path: String?) {
        if (image_path != null) {
            // A builder with no detections replaces the current VM policy, which turns off all
            // StrictMode VM checks for the rest of the process.
            val builder = StrictMode.VmPolicy.Builder()
            StrictMode.setVmPolicy(builder.build())
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            try {
                // Each share adds another copy to the gallery. If the file is missing, nothing is
                // shared.
                shareIntent.putExtra(Intent.EXTRA_STREAM,
                        Uri.parse(MediaStore.Images.Media.insertImage(contentResolver, image_path, "", "")))
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                Toast.makeText(this, "Image not found", Toast.LENGTH_SHORT).show()
                return
            }
            // Example: "com.whatsapp" limits the intent to that app, while "" leaves the intent
            // open to every matching app.
            if (packageName.length != 0) {
                shareIntent.setPackage(packageName)
            }
            startActivity(Intent.createChooser(shareIntent, "Share to"))
        }
    }

    /**
     * Finishes directly without calling super. The back button and the back arrow both end here.
     */
    override fun onBackPressed() {
        finish()
    }
}
