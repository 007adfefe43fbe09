/*
 * Runs the start screen of a photo cut-out flow that crops an image, uploads it, asks a web
 * service to build a mask, and saves the masked result. The buttons only tag
 * AppUtils.IdentifyActivity and call Ads_Management_Java.showFullscreen; the actual steps begin in
 * a single broadcast receiver that tells four broadcast actions apart by boolean extras. From
 * there the chain runs: permissions, album picker (request 1245), crop, upload, createMask, a
 * delayed pair of Glide downloads, pixel filtering, and saving. The steps hand data to each other
 * through MyPreference keys KEY_IMAGE_PATH, KEY_IMAGE_ID and KEY_IMAGE_MASK_PATH. They also share
 * the static companion activity and progress dialog.
 */
package com.example.imageblurbg

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.NonNull
import androidx.annotation.Nullable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.imageblurbg.AdsModel.Ads_Management_Java
import com.example.imageblurbg.AdsModel.AppUtils
import com.example.imageblurbg.AdsModel.ViraniConstant
import com.example.imageblurbg.CustomGalleryModule.Poster_ImageAlbumActivity
import com.example.imageblurbg.UnplashPkg.Constants
import com.example.imageblurbg.utils.Utils
import com.example.others.MyPreference
import com.google.gson.Gson
import com.fendarel.utils.pojo.CreateMaskRes
import com.fendarel.utils.pojo.UploadRes
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.network.WebService
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

import java.io.File
import java.io.IOException

import net.idik.lib.cipher.so.CipherClient

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FirstActivity : BaseActivity() {
    lateinit var ll_start: LinearLayout
    lateinit var ll_moreapp: LinearLayout
    lateinit var img_privacy: ImageView
    lateinit var lin_my_creation: LinearLayout
    /**
     * Assigned from the cropped photo in getMaskImageGlide before the mask download starts. The
     * inner callback reads its width and height, so it must not run first.
     */
    lateinit var maskBitmap: Bitmap
    lateinit var progressDialog: ProgressDialog


    companion object {
        /**
         * Static reference assigned in onCreate; showprogressdialog builds its Dialog on it, so
         * onCreate must run before any cut-out step.
         */
        lateinit var activity: Activity
        /**
         * The progress dialog of the cut-out chain. showprogressdialog creates it after a
         * successful crop, and whichever step ends the chain dismisses it: upload, mask creation
         * or mask save.
         */
        lateinit var dialog: Dialog

        @JvmStatic
        fun showprogressdialog() {
            // Each call builds a new Dialog and replaces this reference, so only the latest one
            // can be dismissed through it.
            dialog = Dialog(activity)
            dialog.setContentView(R.layout.blur_effect_dialog)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // The dialog cannot be cancelled. It is dismissed when a step of the cut-out fails or
            // after the mask file is saved.
            dialog.setCancelable(false)
            dialog.show()

        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Has to be set before the registerReceiver calls below and before showprogressdialog,
        // since both use this static reference.
        activity = this@FirstActivity
        setContentView(R.layout.activity_first)
        progressDialog = ProgressDialog(this)
        // The ProgressDialog must be created on the line above before initProgress configures it.
        initProgress()
        AppUtils.IdentifyActivity = "FirstActivitycreate"
        getAppManageData()


        // One receiver serves four actions, each being the package name plus a suffix. onReceive
        // does not look at the action; it chooses its branch from boolean extras only.
        activity.registerReceiver(
            broadcastReceiver,
            IntentFilter(activity.packageName + ".FirstActivityStart_event")
        )
        activity.registerReceiver(
            broadcastReceiver,
            IntentFilter(activity.packageName + ".FirstActivityCreation_event")
        )
        activity.registerReceiver(
            broadcastReceiver,
            IntentFilter(activity.packageName + ".FirstActivityCrop_event")
        )
        activity.registerReceiver(
            broadcastReceiver,
            IntentFilter(activity.packageName + ".FirstActivityEmojiact_event")
        )

        // Needs a connection and at least one popup ad in the first app-management entry. One ad
        // is then chosen by ViraniConstant.getRandomNumber(size); a null list, an empty list or a
        // null popup list skips the dialog.
        if (ViraniConstant.isConnected(this@FirstActivity)) {
            if (AppUtils.appManageArrayList != null && AppUtils.appManageArrayList.size > 0 && AppUtils.appManageArrayList[0].popup_Ads != null) {
                if (AppUtils.appManageArrayList[0].popup_Ads.size > 0) {
                    adsDialog(AppUtils.appManageArrayList[0].popup_Ads[ViraniConstant.getRandomNumber(AppUtils.appManageArrayList[0].popup_Ads.size)])
                }
            }
        }


        ll_start = findViewById(R.id.ll_start)
        // Start does not open the gallery itself: it tags the request as FirstActivityStart and
        // shows the fullscreen ad. Permissions are requested only from the receiver's first
        // branch.
        ll_start.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.IdentifyActivity = "FirstActivityStart"
                Ads_Management_Java.showFullscreen(
                    this@FirstActivity
                )

            }
        })

        ll_moreapp = findViewById(R.id.ll_moreapp)
        ll_moreapp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val url = "https://play.google.com/store/apps/developer?id=Sample+Studio"
                toMoreApp(url)
            }
        })

        lin_my_creation = findViewById(R.id.lin_my_creation)
        // Same pattern as Start, with the FirstActivityCreation tag; MyCreation is opened only
        // from the receiver.
        lin_my_creation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.IdentifyActivity = "FirstActivityCreation"
                Ads_Management_Java.showFullscreen(
                    this@FirstActivity
                )

            }
        })
        img_privacy = findViewById(R.id.img_privacy)
        img_privacy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@FirstActivity, PrivacyPolicy::class.java)
                startActivity(intent)
            }
        })

    }

    /**
     * Tries the given URL first. If no app can handle ACTION_VIEW for it, it retries with a store
     * search built from the app_name string; a failure of that second start is not caught.
     */
    fun toMoreApp(url: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/search?q=pub:"
                                + getResources().getString(R.string.app_name)
                    )
                )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs only when Utils.ads_cnt is 1 and then resets it to 0, so the popup and the
        // change_back reset happen once each time the counter is set.
        if (Utils.ads_cnt == 1) {
            if (ViraniConstant.isConnected(this@FirstActivity)) {
                if (AppUtils.appManageArrayList != null && AppUtils.appManageArrayList.size > 0 && AppUtils.appManageArrayList[0].popup_Ads != null) {
                    if (AppUtils.appManageArrayList[0].popup_Ads.size > 0) {
                        adsDialog(AppUtils.appManageArrayList[0].popup_Ads[ViraniConstant.getRandomNumber(AppUtils.appManageArrayList[0].popup_Ads.size)])
                    }
                }
            }
            EmojiPreviewActivity.change_back = "NO"
            Utils.ads_cnt = 0

        }
    }

    /**
     * Requests camera and both storage permissions through Dexter on the calling thread. Only when
     * all of them are granted does it open the album picker with request code 1245, which
     * onActivityResult turns into a crop.
     */
    fun requestMultiplePermissions() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    // check if all permissions are granted
                    if (report.areAllPermissionsGranted()) {
                        val intent =
                            Intent(this@FirstActivity, Poster_ImageAlbumActivity::class.java)
                        intent.putExtra(Constants.UsingEditorOpen, "false")
                        intent.putExtra("isReplace", false)
                        intent.putExtra("replaceID", 0)
                        startActivityForResult(intent, 1245)
                    }

                    // check for permanent denial of any permission
                    if (report.isAnyPermissionPermanentlyDenied) {
                        Toast.makeText(
                            this@FirstActivity,
                            "Please allow permission to continue app",
                            Toast.LENGTH_SHORT
                        ).show()
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Goes straight on to the system prompt without showing any explanation first.
                    token.continuePermissionRequest()
                }
            }).withErrorListener(object : PermissionRequestErrorListener {
                override fun onError(error: DexterError?) {
                    Log.e("request", "requestMultiplePermissions")
                }

            })
            .onSameThread()
            .check()
    }

    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Checks the extras in the order Start, Creation, Crop, Emojiact and acts on the first one
        // that reads true. Every lookup defaults to true, so an intent without the Start extra
        // takes the permission branch; a later branch runs only when each earlier key is present
        // and false.
        override fun onReceive(context: Context?, intent: Intent) {
            var receivedBroadcast = intent.getBooleanExtra(AppUtils.FirstActivityStart, true)
            if (receivedBroadcast) {
                Log.e("broadcast1", "receive")
                requestMultiplePermissions()
            } else {
                receivedBroadcast = intent.getBooleanExtra(AppUtils.FirstActivityCreation, true)
                if (receivedBroadcast) {
                    Log.e("broadcast3", "receive")
                    val intent = Intent(this@FirstActivity, MyCreation::class.java)
                    startActivity(intent)
                } else {
                    receivedBroadcast = intent.getBooleanExtra(AppUtils.FirstActivityCrop, true)
                    if (receivedBroadcast) {
                        Log.e("broadcast5", "receive")
                        // Crops Constants.sourceUri with no initial padding, guidelines on and
                        // flipping off. The result comes back to onActivityResult under
                        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(Constants.sourceUri)
                            .setInitialCropWindowPaddingRatio(0f)
                            .setActivityMenuIconColor(Color.BLACK)
                            .setAllowFlipping(false)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this@FirstActivity)
                    } else {
                        receivedBroadcast =
                            intent.getBooleanExtra(AppUtils.FirstActivityEmojiact, true)
                        if (receivedBroadcast) {
                            Log.e("broadcast15", "receive")
                            val intent =
                                Intent(this@FirstActivity, EmojiPreviewActivity::class.java)
                            // The receiver path passes noerror, while the continue button in
                            // onErrorDialog passes witherror for the same extra.
                            intent.putExtra("next_act", "noerror")
                            startActivity(intent)
                        }
                    }
                }
            }

        }
    }

    /**
     * Two request codes drive the chain. Code 1245, from the album picker, starts a crop of
     * Constants.sourceUri. A successful crop shows the progress dialog and hands the cropped file
     * on. Any other result code leaves the flow with no further step.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                showprogressdialog()

                val resultUri = result.uri
                val file = File(resultUri!!.path)
                compressImage(file)
            }
        } else if (requestCode == 1245) {
            if (resultCode == RESULT_OK) {
                CropImage.activity(Constants.sourceUri)
                    .setInitialCropWindowPaddingRatio(0f)
                    .setActivityMenuIconColor(Color.BLACK)
                    .setAllowFlipping(false)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .start(this@FirstActivity)
            }
        }
    }

    /**
     * Records the cropped file's absolute path under KEY_IMAGE_PATH, which getMaskImageGlide later
     * loads, then uploads the file as it is.
     */
    private fun compressImage(file: File) {
        Log.e("ruta", "Original Size = " + file.length() / 1024 + "  " + file.name)
        Log.e("ruta", "Compressed Size = " + file.length() / 1024 + "   " + file.name)
        MyPreference.writeSharedPreferences("KEY_IMAGE_PATH", file.absolutePath)
        Log.e("file_img_name", "" + file.name)
        uploadImage(file)
    }

    /**
     * Sends the file as the multipart field userfile, typed image/jpeg, to the upload endpoint
     * under CipherClient.getMyPath(). A successful reply stores its userId under KEY_IMAGE_ID,
     * which createMask and removeMask rely on. A reply with success false shows its JSON in a
     * toast and dismisses the progress dialog.
     */
    fun uploadImage(f: File) {
        val file = MultipartBody.Part.createFormData(
            "userfile",
            f.name,
            RequestBody.create(MediaType.parse("image/jpeg"), f)
        )
        val iRetrofitService = WebService.instance.getService()
        val uploadUrl = CipherClient.getMyPath() + "upload"
        Log.e("image_upload", uploadUrl)
        iRetrofitService.uploadImage(uploadUrl, file).enqueue(object : Callback<UploadRes> {
            override fun onResponse(call: Call<UploadRes>, response: Response<UploadRes>) {
                Log.e("Retro_url", "" + response.raw().request().url().encodedPath())
                Log.e("Retro_body", "" + response.body().toString())
                Log.e("TAG", "response 33: " + Gson().toJson(response.body()))
                // A null body, for example from a non-2xx reply, is an upload failure.
                val uploadRes = response.body() ?: return onFailure(call, IOException("HTTP " + response.code()))
                if (uploadRes.success) {
                    MyPreference.writeSharedPreferences(
                        "KEY_IMAGE_ID",
                        uploadRes.userId.toString()
                    )
                    createMask(uploadRes.userId.toString())

                } else {
                    Toast.makeText(
                        this@FirstActivity,
                        "" + Gson().toJson(uploadRes),
                        Toast.LENGTH_LONG
                    ).show()
                    dialog.dismiss()
                }
            }

            override fun onFailure(call: Call<UploadRes>, t: Throwable) {
                // Transport errors and null bodies both arrive here; the connectivity check only
                // picks the message. In either case an error dialog replaces the progress dialog.
                if (!ViraniConstant.isConnected(this@FirstActivity)) {
                    onErrorDialog("No Internet Connection")
                    dialog.dismiss()
                } else {
                    onErrorDialog("Something went wrong")
                    dialog.dismiss()
                }
            }
        })
    }

    /**
     * Error dialog with two buttons: continue opens EmojiPreviewActivity with next_act witherror,
     * and not now only closes it. The local dialog hides the companion's progress dialog, so the
     * dismiss calls inside act on this one alone.
     */
    fun onErrorDialog(msg: String?) {
        val dialog: Dialog = Dialog(this, R.style.ThemeWithCorners)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.on_error_dialog)
        val rel_notnow: RelativeLayout = dialog.findViewById(R.id.rel_notnow)
        val rel_continue: TextView = dialog.findViewById(R.id.rel_continue)
        val txtTitle: TextView = dialog.findViewById(R.id.txtTitle)
        txtTitle.text = "" + msg
        rel_continue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent =
                    Intent(this@FirstActivity, EmojiPreviewActivity::class.java)
                intent.putExtra("next_act", "witherror")
                startActivity(intent)
                dialog.dismiss()
            }

        })

        rel_notnow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }

        })

        dialog.show()

    }

    /**
     * Asks the service to build a mask for the uploaded image, sending the user id, the mask name
     * auto_crop_v1 and crop true as plain-text parts. On success it calls getMaskImageGlide after
     * a fixed 2000 ms delay.
     */
    fun createMask(userid: String) {
        val id = RequestBody.create(MediaType.parse("text/plain"), userid)
        val mask_name = RequestBody.create(MediaType.parse("text/plain"), "auto_crop_v1")
        val crop = RequestBody.create(MediaType.parse("text/plain"), "true")
        val iRetrofitService = WebService.instance.getService()
        val maskUrl = CipherClient.getMyPath() + "createMask"
        iRetrofitService.createMask(maskUrl, id, mask_name, crop)
            .enqueue(object : Callback<CreateMaskRes> {
                override fun onResponse(
                    call: Call<CreateMaskRes>,
                    response: Response<CreateMaskRes>
                ) {
                    // A null body goes to onFailure, as in the upload, which shows the generic
                    // error and dismisses the progress dialog.
                    val createMaskRes = response.body() ?: return onFailure(call, IOException("HTTP " + response.code()))
                    if (createMaskRes.success) {
                        // Handler() binds to the current thread's looper; Retrofit delivers
                        // Android callbacks on the main thread, so the delayed load starts there.
                        Handler().postDelayed({
                            getMaskImageGlide()
                        }, 2000)
                    } else {
                        Toast.makeText(
                            this@FirstActivity,
                            "" + Gson().toJson(createMaskRes),
                            Toast.LENGTH_LONG
                        ).show()
                        dialog.dismiss()
                    }
                }

                override fun onFailure(call: Call<CreateMaskRes>, t: Throwable) {
                    onErrorDialog("Something went wrong")
                    dialog.dismiss()
                }

            })
    }

    /**
     * Loads two bitmaps in order. First it loads the cropped photo from KEY_IMAGE_PATH into
     * maskBitmap. Then, inside that callback, it loads mask.png from the KEY_IMAGE_ID folder under
     * CipherClient.getImagePath(). Nesting the second load is what guarantees that maskBitmap is
     * set before the mask arrives.
     */
    fun getMaskImageGlide() {
        Glide.with(this).asBitmap()
            .load(MyPreference.getAppPrefString("KEY_IMAGE_PATH"))
            .into(object : CustomTarget<Bitmap>() {
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onResourceReady(
                    @NonNull resource: Bitmap,
                    @Nullable transition: Transition<in Bitmap>?
                ) {
                    maskBitmap = resource

                    Glide.with(this@FirstActivity).asBitmap()
                        .load(CipherClient.getImagePath() + MyPreference.getAppPrefString("KEY_IMAGE_ID") + "/mask.png")
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: Drawable?) {
                            }

                            // The mask is not on the service, or its download failed.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                onErrorDialog("Something went wrong")
                                dialog.dismiss()
                            }

                            override fun onResourceReady(
                                @NonNull resource: Bitmap,
                                @Nullable transition: Transition<in Bitmap>?
                            ) {
                                // keep only the mask color, make every other pixel transparent
                                val maskColor: Int = Color.parseColor("#C08080")
                                // Walks every pixel with exact-equality getPixel and setPixel
                                // calls, so any pixel that differs even slightly from the mask
                                // color becomes transparent. A 1000x1000 mask costs a million
                                // getPixel calls on the main thread.
                                for (x in 0 until resource.getWidth()) {
                                    for (y in 0 until resource.getHeight()) {
                                        if (resource.getPixel(x, y) != maskColor) {
                                            resource.setPixel(x, y, Color.TRANSPARENT);
                                        }
                                    }
                                }
                                // Scales the filtered mask to the photo's size plus 2 pixels in
                                // each direction, so an 800x600 photo gives an 802x602 mask,
                                // before CommonJava.clipMask combines the two.
                                var bitmap = CommonJava.getResizedBitmap(
                                    resource, maskBitmap.width + 2, maskBitmap.height + 2
                                )

                                bitmap = CommonJava.clipMask(maskBitmap, bitmap)

                                // The saved file's path goes under KEY_IMAGE_MASK_PATH, which
                                // Main2Activity displays.
                                val maskFile =
                                    FileUtil.getNewFilePng(this@FirstActivity, ".AutoEmoji")
                                FileUtil.saveImageToGalleryPng(maskFile, bitmap)
                                MyPreference.writeSharedPreferences(
                                    "KEY_IMAGE_MASK_PATH",
                                    maskFile.absolutePath
                                )

                                // Closes the progress dialog, calls removeMask, and tags
                                // FirstActivityEmojiact before the fullscreen ad, in the same way
                                // as the Start button.
                                dialog.dismiss()
                                removeMask()

                                AppUtils.IdentifyActivity = "FirstActivityEmojiact"
                                Ads_Management_Java.showFullscreen(
                                    this@FirstActivity
                                )
                            }
                        })
                }
            })
    }

    /**
     * Posts the stored KEY_IMAGE_ID to the removeMask endpoint. Both callbacks are empty, so the
     * outcome is ignored and nothing waits for it.
     */
    fun removeMask() {
        val id = RequestBody.create(MediaType.parse("text/plain"), MyPreference.getAppPrefString("KEY_IMAGE_ID"))
        val iRetrofitService = WebService.instance.getService()
        val maskUrl = CipherClient.getMyPath() + "removeMask"
        iRetrofitService.removeMask(maskUrl, id).enqueue(object : Callback<CreateMaskRes> {
            override fun onResponse(call: Call<CreateMaskRes>, response: Response<CreateMaskRes>) {
            }

            override fun onFailure(call: Call<CreateMaskRes>, t: Throwable) {
            }

        })
    }

    override fun onDestroy() {
        // unregisterReceiver drops every filter this receiver object was registered with, so one
        // call covers all four registrations from onCreate.
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    private fun initProgress() {
        progressDialog.setMessage("Please Wait..") // Setting Message
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER) // Progress Dialog Style Spinner
        progressDialog.setCancelable(false)
        progressDialog.setCanceledOnTouchOutside(false)
    }

    override fun onBackPressed() {
        // With a connection and a non-empty trending_Apps list in the first app-management entry,
        // back opens TradingAppActivity instead of exiting; otherwise exitApp runs. Exceptions
        // from the lookup are caught and discarded.
        if (ViraniConstant.isConnected(this@FirstActivity)) {
            try {
                if (AppUtils.appManageArrayList != null && AppUtils.appManageArrayList.size > 0 && AppUtils.appManageArrayList[0].trending_Apps != null && AppUtils.appManageArrayList[0].trending_Apps.size > 0) {
                    val intent =
                        Intent(
                            this@FirstActivity,
                            com.example.imageblurbg.AdsModel.TradingAppActivity::class.java
                        )
                    startActivity(intent)
                } else {
                    exitApp(this@FirstActivity)
                }
            } catch (e: Exception) {
                e.message
            }
        } else {
            exitApp(this@FirstActivity)
        }
    }
}
