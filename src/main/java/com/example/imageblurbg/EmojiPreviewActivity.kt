/*
 * Runs an editing screen that lays a cut-out front layer over a blurred copy of the photo, adds
 * stickers, text, bokeh or overlay images, colour effects and brightness or contrast, and saves
 * the result. Glide loads the photo and mask paths stored in MyPreference; BlurBuilder blurs the
 * background and smoothEdges feathers the mask. One onClick serves every button, showing one panel
 * and hiding the rest, and onBackPressed closes them in a fixed order. Erase and share taps call
 * Ads_Management_Java.showFullscreen, and a broadcast receiver then starts EraserActivity, whose
 * result returns as a new mask path, or ShareActivity.
 */
package com.example.imageblurbg

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Layout
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.imageblurbg.AdsModel.Ads_Management_Java
import com.example.imageblurbg.AdsModel.AppUtils
import com.example.imageblurbg.CustomGalleryImages.MyImages
import com.example.imageblurbg.UnplashPkg.Constants
import com.example.imageblurbg.UnplashPkg.Poster_UnsplashPhotoFragment
import com.example.imageblurbg.UnplashPkg.Preferenc
import com.example.imageblurbg.adapter.Bokehmenuadapter
import com.example.imageblurbg.adapter.CardFontStyleAdapter
import com.example.imageblurbg.adapter.emojistickermenuadapter
import com.example.imageblurbg.utils.Effects
import com.example.imageblurbg.utils.Utils
import com.example.others.CustomFrameLayout
import com.example.others.MyPreference
import com.google.android.material.tabs.TabLayout
import com.xiaopo.flying.sticker.BitmapStickerIcon
import com.xiaopo.flying.sticker.DeleteIconEvent
import com.xiaopo.flying.sticker.FlipHorizontallyEvent
import com.xiaopo.flying.sticker.HelloIconEvent
import com.xiaopo.flying.sticker.Sticker
import com.xiaopo.flying.sticker.StickerUtils
import com.xiaopo.flying.sticker.StickerView
import com.xiaopo.flying.sticker.TextSticker
import com.xiaopo.flying.sticker.ZoomIconEvent

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Arrays

/**
 * Acts as the click listener for the toolbar tabs, the sticker and bokeh categories and the effect
 * thumbnails, so every such view routes through onClick and is told apart by its id. Most view
 * fields are lateinit and are assigned in onCreate, so touching them earlier throws
 * UninitializedPropertyAccessException.
 */
class EmojiPreviewActivity : BaseActivity(), View.OnClickListener {

    /**
     * Brightness and contrast sliders of the adjust panel. Their listeners are set each time that
     * panel opens, and setOnSeekBarChangeListener keeps only the latest one, so reopening the
     * panel replaces the listeners rather than stacking them.
     */
    lateinit var mSeekbar_brightness: SeekBar
    lateinit var mSeekbar_contrast: SeekBar
    lateinit var backgroundTab: TabLayout
    lateinit var backgroundViewPager: ViewPager
    lateinit var img_focus: ImageView
    lateinit var img_blur: ImageView
    lateinit var img_overlay: ImageView
    lateinit var img_lens: ImageView
    lateinit var img_filter: ImageView
    lateinit var img_bokeh: ImageView
    lateinit var img_bg: ImageView
    lateinit var img_text: ImageView
    lateinit var img_sticker: ImageView
    lateinit var img_adjust: ImageView
    lateinit var img_smooth: ImageView
    lateinit var rel_bg: RelativeLayout
    lateinit var top_frame: FrameLayout
    lateinit var lin_llBlur: LinearLayout
    lateinit var llSmooth: LinearLayout
    lateinit var llBlurSeekBar: LinearLayout
    lateinit var lin_background: LinearLayout
    lateinit var lin_ivEdit: LinearLayout
    lateinit var lin_stickier: LinearLayout
    lateinit var lin_bokeh: LinearLayout
    lateinit var lin_llSave: ImageView
    lateinit var lin_text: LinearLayout
    lateinit var lin_sticker: LinearLayout
    lateinit var bokeh_bg: LinearLayout
    lateinit var lin_effect: LinearLayout
    lateinit var lin_adjust: LinearLayout
    lateinit var ll_adjust: LinearLayout
    lateinit var ll_lens: LinearLayout
    lateinit var ll_overlay: LinearLayout
    lateinit var ll_bokeh: LinearLayout
    lateinit var preferenc: Preferenc
    lateinit var grid_font: GridView
    lateinit var grid_color: GridView
    lateinit var overlay_bg: LinearLayout
    var typefaceNormal: Typeface? = null
    lateinit var txtTitle: TextView
    /**
     * Holds the latest TextSticker built here. setupSticker seeds it with an invisible
     * placeholder, so the non-null checks in replaceTextSticker and editTextSticker pass even
     * before any text has been added.
     */
    private var textSticker: TextSticker? = null
    private var edittext: EditText? = null
    private var lycolorlist: LinearLayout? = null
    private var lyfontlist: LinearLayout? = null
    private var img_keyboard: ImageView? = null
    private var img_fontstyle: ImageView? = null
    private var img_done: ImageView? = null
    private var img_ivcolor: ImageView? = null
    private var iv_gravity: ImageView? = null
    /**
     * Typeface picked in the font grid of the text dialog. It stays null until a font is chosen
     * and is then reused by every later text sticker, across dialogs.
     */
    private var type: Typeface? = null
    private var inputmanager: InputMethodManager? = null
    /**
     * Position in the text dialog's alignment cycle: at 0 the next tap goes right, at 1 it goes
     * left, at 2 it goes back to centre. Because this is a field, a new dialog continues the cycle
     * from where the previous one left it.
     */
    private var grav_cnt = 0
    private lateinit var assetManager: AssetManager
    /**
     * Font asset file names for the text dialog's font grid. The grid position picks the entry, so
     * CardFontStyleAdapter and Typeface.createFromAsset must see the same order, and a name
     * missing from assets makes createFromAsset throw when that cell is tapped.
     */
    var Style_arr: Array<String> = arrayOf(
        "font1.ttf",
        "font2.ttf",
        "font3.ttf",
        "font4.ttf",
        "font5.ttf",
        "font6.ttf",
        "font7.ttf",
        "font8.ttf",
        "font11.ttf",
        "font12.ttf",
        "font49.ttf",
        "font50.ttf"
    )
    /**
     * Blur radius passed to BlurBuilder.blur, set by the blur slider as progress + 1. Every read
     * also copies the value into the companion's current_blurval, so that static mirror is only as
     * fresh as the last read of this property. The initial 5.0 is used until the slider first
     * moves.
     */
    var currentBlurValue: Float = 5.0f
        get() {
            current_blurval = field
            return field
        }
    /**
     * Text colour for new text stickers. Chosen in the colour grid, it outlives the dialog, so the
     * next sticker starts with the last colour picked; it is white until a colour is chosen.
     */
    private var mPickedColor = Color.WHITE
    private var TAG = "EmojiPreviewActivity"
    /**
     * Request code compared in onActivityResult; an OK result with it shows Constants.bitmap as
     * the background.
     */
    var PICK_BACKGROUND_IMG = 2006
    /**
     * Text shared by the dialog and the stickers. The Done button writes the typed text here, a
     * click on a text sticker copies that sticker's text back, and the edit dialog pre-fills its
     * field from it.
     */
    private var DEFAULT_TEXT = ""
    lateinit var seeksmoothing: SeekBar
    lateinit var lay_smooth: LinearLayout
    /**
     * Base image for the brightness and contrast sliders; both listeners read it and never write
     * it. Being lateinit, it must have been assigned by an earlier click while the front layer
     * held a BitmapDrawable, or the first slider move throws.
     */
    lateinit var bitmap_Source: Bitmap
    /**
     * Unsmoothed mask bitmap that the smoothing slider feathers. It is assigned only when the
     * smooth tab's Glide load finishes, so the slider must not move before that load has
     * delivered.
     */
    private lateinit var original_btmp: Bitmap
    private lateinit var HL_Effact: HorizontalScrollView
    /**
     * Asset folder of the category list on display, with a trailing slash. The adapters receive it
     * beside the bare file names that imagegetfromasset returns.
     */
    lateinit var foldername: String
    /**
     * Copy of the launching intent's next_act extra. Any value other than noerror makes onCreate
     * reuse the full image path as the mask path.
     */
    lateinit var error_or_not: String
    private var emojimenu: emojistickermenuadapter? = null
    /**
     * File names of the current sticker category, as listed from assets and handed to
     * emojistickermenuadapter.
     */
    var arr_sticker = ArrayList<String>()
    /**
     * File names of the current bokeh or overlay folder. Both panels reuse this list and the
     * bokehmenu field, so opening one replaces the other's list and adapter.
     */
    var bokeh_images = ArrayList<String>()
    private lateinit var bokehmenu: Bokehmenuadapter
    private var dialog: Dialog? = null

    lateinit var my_recycler_bokeh: RecyclerView
    private var my_recycler_view: RecyclerView? = null
    lateinit var my_recycler_overlay: RecyclerView

    lateinit var ll_cat: LinearLayout
    lateinit var ll_Dog: LinearLayout
    lateinit var ll_Dress_Up: LinearLayout
    lateinit var ll_Flower: LinearLayout
    lateinit var ll_Frame: LinearLayout
    lateinit var ll_Girl: LinearLayout
    lateinit var ll_Glasses: LinearLayout
    lateinit var ll_God: LinearLayout
    lateinit var ll_Men: LinearLayout
    lateinit var ll_Kinght: LinearLayout
    lateinit var ll_Lovely_Family: LinearLayout
    lateinit var ll_Luxury: LinearLayout
    lateinit var ll_Tattoo: LinearLayout
    lateinit var ll_Unicorn: LinearLayout

    lateinit var ll_Default: LinearLayout
    lateinit var ll_Feather: LinearLayout
    lateinit var ll_Heart: LinearLayout
    lateinit var ll_Light: LinearLayout
    lateinit var ll_Snow: LinearLayout
    /**
     * Number of the selected sticker category, passed to stickerSel. The numbers only have to
     * match the ones stickerSel tests. The Frame default chosen by the sticker tab is highlighted
     * by hand and does not change this value.
     */
    var sel = 0

    lateinit var txt_Default: TextView
    lateinit var txt_Feather: TextView
    lateinit var txt_Heart: TextView
    lateinit var txt_Light: TextView
    lateinit var txt_Snow: TextView

    lateinit var ll_beared: LinearLayout
    lateinit var txt_beared: TextView

    lateinit var txt_cat: TextView
    lateinit var txt_Dog: TextView
    lateinit var txt_Dress_Up: TextView
    lateinit var txt_Flower: TextView
    lateinit var txt_Frame: TextView
    lateinit var txt_Girl: TextView
    lateinit var txt_Glasses: TextView
    lateinit var txt_God: TextView
    lateinit var txt_men: TextView
    lateinit var txt_Kinght: TextView
    lateinit var txt_Lovely_Family: TextView
    lateinit var txt_Luxury: TextView
    lateinit var txt_Tattoo: TextView
    lateinit var txt_Unicorn: TextView


    lateinit var btn_back: ImageView

    private lateinit var ef_original: ImageView
    private lateinit var ef1: ImageView
    private lateinit var ef2: ImageView
    private lateinit var ef3: ImageView
    private lateinit var ef4: ImageView
    private lateinit var ef5: ImageView
    private lateinit var ef6: ImageView
    private lateinit var ef7: ImageView
    private lateinit var ef8: ImageView
    private lateinit var ef9: ImageView
    private lateinit var ef10: ImageView
    private lateinit var ef11: ImageView
    private lateinit var ef12: ImageView
    private lateinit var ef13: ImageView
    private lateinit var ef14: ImageView
    private lateinit var ef15: ImageView
    private lateinit var ef16: ImageView
    private lateinit var ef17: ImageView
    private lateinit var ef18: ImageView
    private lateinit var ef19: ImageView
    private lateinit var ef20: ImageView
    private lateinit var ef21: ImageView
    private lateinit var ef22: ImageView

    private var effectViewLayout: LinearLayout? = null

    companion object {
        const val DEFAULT_BANDWIDTH_FRACTION = 0.75f

        lateinit var check_default: CheckBox

        lateinit var seekopacity: SeekBar

        lateinit var lay_Opacity: LinearLayout

        lateinit var imgbg: ImageView
        lateinit var mainFrameimg: CustomFrameLayout
        lateinit var imgfrontphoto: ImageView
        lateinit var btm_text_1: Bitmap
        lateinit var over_lay_btmp: Bitmap

        /**
         * Background decoded from the picked Uri in onActivityResult; the same bitmap is also
         * placed in Constants.bitmap.
         */
        @JvmField
        var bitmap: Bitmap? = null

        /**
         * YES once a custom background has been set, NO otherwise. The blur slider reads it to
         * choose between reloading KEY_IMAGE_PATH and blurring Constants.bitmap; checking the
         * default box and leaving the screen set it back to NO.
         */
        @JvmField
        var change_back = "NO"

        /**
         * Side length in pixels of each square cell in the text dialog's colour grid.
         */
        private var columnWidth: Int = 80

        /**
         * Size of imgbg captured at every click. onClick copies it into mainFrame's layout params,
         * so mainFrame follows the background view's last measured size.
         */
        @JvmField
        var img_width = 0
        @JvmField
        var img_height = 0

        /**
         * Static mirror of currentBlurValue, refreshed by that property's getter.
         */
        @JvmField
        var current_blurval: kotlin.Float = 0F
        lateinit var ss_overlay: ImageView


        /**
         * Sticker canvas over the photo. setupSticker configures it, and the text sticker methods
         * add to it or replace its current sticker.
         */
        lateinit var stickerView: StickerView
        @JvmField
        var txt_canvas: Canvas? = null
        @JvmField
        var textBitmap: Bitmap? = null
        @JvmField
        var Sticker_btm: Bitmap? = null

        /**
         * Mirrors d with a -1 scale on one axis. For FLIP_HORIZONTAL a 200 × 100 bitmap keeps its
         * size and the pixel at x = 0 ends up at x = 199. Any rotation value other than the two
         * constants returns null instead of a bitmap.
         */
        @JvmStatic
        fun flip(d: Bitmap, rotation: Int): Bitmap? {
            val bitmap = d
            val matrix = Matrix()

            if (rotation == FLIP_VERTICAL) {
                matrix.preScale(1.0f, -1.0f)
            } else if (rotation == FLIP_HORIZONTAL) {
                matrix.preScale(-1.0f, 1.0f)
            } else {
                return null
            }

            // createBitmap applies the matrix to the whole source and moves the result back into
            // positive coordinates, with filtering on; the source bitmap itself is left untouched.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }

        @JvmField
        val FLIP_VERTICAL = 1

        @JvmField
        val FLIP_HORIZONTAL = 2

        /**
         * Packs the three HSV parts into an opaque colour with alpha 255. Color.HSVToColor takes
         * hue in degrees from 0 to 360 and saturation and value from 0 to 1.
         */
        @JvmStatic
        fun HSVColor(hue: Float, saturation: Float, value: Float): Int {
            val alpha = 255
            val hsv = floatArrayOf(hue, saturation, value)

            return Color.HSVToColor(alpha, hsv)
        }

        // List of colors for the color grid
        @JvmStatic
        fun HSVColors(): ArrayList<Int> {
            // Palette for the text dialog's colour grid, built in four bands in this order. Each
            // hue loop covers 0, 20, ... 360, which is 19 hues, and HSVToColor treats hue 360 like
            // 0, so red appears at both ends of each band. The first three bands give 19 + 57 + 38
            // = 114 colours before the grey ramp.
            val colors = ArrayList<Int>()

            // Saturation and value to 100%
            val satur = 1f
            val value = 1f

            // Hue from 0 to 360 by 20
            var hue = 0f
            while (hue <= 360) {
                val c = HSVColor(hue, satur, value)
                colors.add(c)

                hue += 20
            }

            // Saturation 25%, 50% and 75% for each hue from 0 to 360 by 20
            hue = 0f
            // Three tints per hue, pale to strong, so hue 20 contributes its 25 %, 50 % and 75 %
            // saturation versions next to each other.
            while (hue <= 360) {
                colors.add(HSVColor(hue, 0.25f, value))
                colors.add(HSVColor(hue, 0.5f, value))
                colors.add(HSVColor(hue, 0.75f, value))

                hue += 20
            }

            // Value 50% and 75% for each hue from 0 to 360 by 20
            hue = 0f
            // Two darker shades per hue at full saturation, value 0.5 and then 0.75.
            while (hue <= 360) {
                colors.add(HSVColor(hue, satur, 0.5f))
                colors.add(HSVColor(hue, satur, 0.75f))

                hue += 20
            }

            //Black to white
            var lightness = 0f
            // Grey ramp with saturation 0, from black upward in steps of 0.1. The step is added in
            // float arithmetic, so whether a last step at exactly 1 is reached depends on the
            // rounding of the running sum.
            while (lightness <= 1) {
                val c = HSVColor(0f, 0f, lightness)
                colors.add(c)

                lightness += 0.1f
            }

            return colors
        }
    }

    /**
     * Creates a hidden folder, a dot plus app_name, under the public DCIM directory, plus the
     * unsplash, bg, font, art and sticker subfolders, then stores the root path in Preferenc.
     * mkdirs results are not checked, so a folder that could not be created still has its path
     * stored. It reads preferenc, so onCreate assigns preferenc before calling it.
     */
    fun makeDir() {
        //create directory to save images
        val path = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + "/." + resources.getString(R.string.app_name)
        )

        if (!path.exists()) {
            path.mkdirs()
        }

        // Each subfolder is tested and created on its own; mkdirs would also create the root on
        // the way if it were missing.
        var subPath =
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString() + "/." + resources.getString(R.string.app_name) + "/unsplash/"
            )
        if (!subPath.exists()) {
            subPath.mkdirs()
        }

        subPath =
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString() + "/." + resources.getString(R.string.app_name) + "/bg/"
            )
        if (!subPath.exists()) {
            subPath.mkdirs()
        }

        subPath = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + "/." + resources.getString(R.string.app_name) + "/font/"
        )
        if (!subPath.exists()) {
            subPath.mkdirs()
        }

        subPath =
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString() + "/." + resources.getString(R.string.app_name) + "/art/"
            )
        if (!subPath.exists()) {
            subPath.mkdirs()
        }

        subPath =
            File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .toString() + "/." + resources.getString(R.string.app_name) + "/sticker/"
            )
        if (!subPath.exists()) {
            subPath.mkdirs()
        }
        preferenc.putString(Constants.sdcardPath, path.path)
    }

    /**
     * Sets Roboto-Bold from assets on every TextView inside each tab. It walks the TabLayout's
     * first child, the strip holding one ViewGroup per tab, so it only finds labels after
     * setupWithViewPager has created the tabs, which is why onCreate calls it afterwards.
     */
    private fun changeTabsFont() {
        typefaceNormal = Typeface.createFromAsset(assets, "Roboto-Bold.ttf")
        val vg = backgroundTab.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildsCount = vgTab.childCount
            for (i in 0 until tabChildsCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    tabViewChild.typeface = typefaceNormal
                }
            }
        }
    }

    /**
     * Returns two versions of the blurred alpha mask of bitmap. Index 0 is shrunk by radius on
     * each side. Index 1 is enlarged by radius on each side and cropped back. Both keep the
     * input's width and height.
     */
    fun blurredAlphaMasks(bitmap: Bitmap, radius: Int): Array<Bitmap> {
        // The target has the input's size and config; the alpha mask is drawn into it through a
        // blur, so the edge fades over about radius pixels on both sides of the outline.
        val imgbitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        // extractAlpha gives an alpha-only copy, so only the shape's coverage is blurred and the
        // colours play no part.
        val bmpAlpha = bitmap.extractAlpha()
        val canvas = Canvas()
        canvas.setBitmap(imgbitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.setMaskFilter(BlurMaskFilter(radius.toFloat(), BlurMaskFilter.Blur.NORMAL))
        canvas.drawBitmap(bmpAlpha, 0f, 0f, paint)
        return arrayOf<Bitmap>(shrinkCentered(imgbitmap, radius), enlargeCropped(imgbitmap, radius))
    }

    /**
     * Scales up by radius on every side and draws at (−radius, −radius), so the overflow is
     * cropped and the content stays centred. For 500 × 400 and radius 10, a 520 × 420 copy is
     * drawn at (−10, −10).
     */
    fun enlargeCropped(bitmap: Bitmap, radius: Int): Bitmap {
        val imgbitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)

        // Filtered scaling keeps the enlarged mask smooth; for radius 10 each side grows by 10
        // pixels before the crop.
        val resizedbitmap = Bitmap.createScaledBitmap(
            bitmap,
            bitmap.width + (radius * 2),
            bitmap.height + (radius * 2),
            true
        )

        val canvas = Canvas()
        canvas.setBitmap(imgbitmap)

        canvas.drawBitmap(resizedbitmap, (-radius).toFloat(), (-radius).toFloat(), null)

        return imgbitmap
    }

    /**
     * Scales bitmap down by radius on every side and centres it on a canvas of the original
     * size. For 500 × 400 and radius 10, a 480 × 380 copy is drawn at (10, 10), leaving a 10-pixel
     * transparent border. A width or height of 2 × radius or less gives a scaled size of zero or
     * below, which createScaledBitmap rejects.
     */
    fun shrinkCentered(bitmap: Bitmap, radius: Int): Bitmap {
        val imgbitmap =
            Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)

        val resizedbitmap = Bitmap.createScaledBitmap(
            bitmap,
            bitmap.width - (radius * 2),
            bitmap.height - (radius * 2),
            true
        )

        val canvas = Canvas()
        canvas.setBitmap(imgbitmap)

        canvas.drawBitmap(resizedbitmap, radius.toFloat(), radius.toFloat(), null)

        return imgbitmap
    }

    /**
     * Feathers the edge of a cut-out. The alpha of image is blurred by radius pixels and then
     * used twice. A copy grown by radius on each side clips the colour, and a copy shrunk by
     * radius on each side gives the final soft alpha. BlurMaskFilter requires a radius above 0, so
     * radius 0 returns image unsmoothed. The image must also be wider and taller than 2 × radius,
     * or the shrunk copy cannot be built.
     */
    fun smoothEdges(image: Bitmap?, radius: Int): Bitmap {
        // Radius 0 returns the same bitmap object, not a copy, and a null image then throws at the
        // !! check.
        if (radius == 0) return image!!

        var imgbitmap =
            Bitmap.createBitmap(image!!.width, image.height, image.config)

        // Unfiltered copy at the same size; it is the colour source drawn into the grown mask.
        var cutbitmap =
            Bitmap.createScaledBitmap(image, image.width, image.height, false)

        val masks = blurredAlphaMasks(image, radius)

        val canvas1 = Canvas()
        canvas1.setBitmap(imgbitmap)
        val paint1 = Paint()
        paint1.isAntiAlias = true
        // First pass: the grown, blurred mask is the destination and SRC_IN keeps the image's
        // colour only where that mask has alpha, so colour reaches slightly past the old outline
        // before the second pass trims it.
        canvas1.drawBitmap(masks[1], 0f, 0f, paint1)
        paint1.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas1.drawBitmap(cutbitmap, 0f, 0f, paint1)

        val finalBitmap =
            Bitmap.createBitmap(image.width, image.height, image.config)
        val finalCanvas = Canvas()
        finalCanvas.setBitmap(finalBitmap)
        val finalPaint = Paint()
        finalPaint.isAntiAlias = true
        // Second pass: the shrunk mask is the destination and the first result is drawn over it
        // with SRC_IN. The final alpha is the shrunk, blurred edge, so the outline pulls inward by
        // about radius pixels.
        finalCanvas.drawBitmap(masks[0], 0f, 0f, finalPaint)
        finalPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        finalCanvas.drawBitmap(imgbitmap, 0f, 0f, finalPaint)
        // Both mask bitmaps are recycled here. blurredAlphaMasks creates them fresh on each call,
        // and nothing else in this class keeps them.
        masks[0].recycle()
        masks[1].recycle()
        return finalBitmap
    }

    /**
     * Builds the whole screen: binds views, wires listeners, sets up stickers and the background
     * pager, then loads the photo and mask. Several steps rely on earlier ones, such as preferenc
     * before makeDir, HL_Effact before bindEffectsIcon and setupWithViewPager before
     * changeTabsFont.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.demo_emoji)
        // Static markers; IdentifyActivity is overwritten later with the erase and share values
        // before each showFullscreen call.
        Utils.str_act = "EmojiPreviewActivity"
        AppUtils.IdentifyActivity = "EmojiPreviewActivitycreate"

        // The same receiver object is registered for the erase action and the share action.
        // onReceive ignores the action and decides on the extras alone, and the single
        // unregisterReceiver in onDestroy removes both registrations.
        registerReceiver(
            broadcastReceiver,
            IntentFilter(packageName + ".EmojiPreviewActivityErase_event")
        )
        registerReceiver(
            broadcastReceiver,
            IntentFilter(packageName + ".EmojiPreviewActivityShare_event")
        )
        // Shows the rating dialog only when the first app-management entry carries a show_rate
        // flag with value 1 and the stored isRated int is still 0. Each level is null-checked
        // before the next is read, and an empty list skips the dialog.
        if (AppUtils.appManageArrayList != null) {
            if (AppUtils.appManageArrayList.size > 0) {
                if (AppUtils.appManageArrayList.get(0).flags != null) {
                    if (AppUtils.appManageArrayList.get(0).flags.show_rate != null) {
                        if (AppUtils.appManageArrayList.get(0).flags.show_rate.value == 1) {
                            if (viraniPrefUtils.getInt("isRated", 0).equals(0)) {
                                rateDialog()
                            }
                        }
                    }
                }
            }
        }
        // The launching intent must carry next_act; without it the !! throws and the screen never
        // builds.
        error_or_not = intent.getStringExtra("next_act")!!
        // Any value other than noerror copies KEY_IMAGE_PATH into KEY_IMAGE_MASK_PATH, so the
        // front layer then shows the whole photo instead of a cut-out.
        if (!error_or_not.equals("noerror")) {
            MyPreference.writeSharedPreferences(
                "KEY_IMAGE_MASK_PATH", MyPreference.getAppPrefString(
                    "KEY_IMAGE_PATH"
                )
            )
        }
        // imagegetfromasset reads assetManager, so it must be set before any category tab is
        // opened.
        assetManager = assets

        preferenc = Preferenc(applicationContext)
        makeDir()
        imgbg = findViewById(R.id.ivBackPhoto)

        top_frame = findViewById(R.id.top_frame)

        mainFrameimg = findViewById(R.id.mainFrame)
        imgfrontphoto = findViewById(R.id.ivFrontPhoto)

        lin_background = findViewById(R.id.background)
        lin_ivEdit = findViewById(R.id.ivEdit)
        lin_llBlur = findViewById(R.id.llBlur)
        lin_llSave = findViewById(R.id.llSave)
        lin_llSave.visibility = View.VISIBLE
        lin_text = findViewById(R.id.text)
        llBlurSeekBar = findViewById(R.id.llBlurSeekBar)
        lin_sticker = findViewById(R.id.sticker)
        lin_effect = findViewById(R.id.effect)
        check_default = findViewById(R.id.check_default)
        seeksmoothing = findViewById(R.id.seeksmoothing)
        seekopacity = findViewById(R.id.seekopacity)
        lay_Opacity = findViewById(R.id.lay_Opacity)
        // Opacity slider range 0 to 255, the range of an alpha value; no listener is attached to
        // it here.
        seekopacity.max = 255

        // Feathers the front layer live: each progress change runs smoothEdges on original_btmp
        // with the progress as radius. Progress 0 is skipped, so dragging back to 0 leaves the
        // last smoothed result on screen. smoothEdges also needs the image wider and taller than
        // twice the progress.
        seeksmoothing.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                if (!(seeksmoothing.getProgress() == 0)) {
                    val smoothed = smoothEdges(
                        original_btmp,
                        seeksmoothing.getProgress()
                    )
                    imgfrontphoto.setImageBitmap(smoothed)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })

        // Unchecked before the listener is attached, so this initial state triggers neither a
        // reload nor a cleared background.
        check_default.isChecked = false

        // Checking restores the default background: change_back goes to NO, the original photo is
        // reloaded and blurred at the current blur value, and the mask is loaded straight into the
        // front view without edge smoothing. Unchecking clears the background view.
        check_default.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                if (p1) {
                    change_back = "NO"
                    Glide.with(this@EmojiPreviewActivity).asBitmap()
                        .load(MyPreference.getAppPrefString("KEY_IMAGE_PATH"))
                        .into(object : CustomTarget<Bitmap?>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap?>?
                            ) {

                                Sticker_btm = resource

                                findViewById<ImageView>(R.id.ivBackPhoto).setImageBitmap(
                                    BlurBuilder.blur(
                                        this@EmojiPreviewActivity,
                                        resource, currentBlurValue
                                    )
                                )

                                Glide.with(this@EmojiPreviewActivity)
                                    .load(
                                        MyPreference.getAppPrefString(
                                            "KEY_IMAGE_MASK_PATH"
                                        )
                                    ).into(imgfrontphoto)
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {

                            }
                        })
                } else {
                    imgbg.setImageBitmap(null)
                }
            }
        })


        // Keeps the overlay, background and front views the same size as top_frame. The listener
        // is never removed, so it runs on every layout pass; onClick and the text and adjust
        // branches add further copies of the same listener.
        var vto = top_frame.viewTreeObserver
        if (vto.isAlive) {
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    var width = top_frame.width
                    var height = top_frame.height

                    ss_overlay.layoutParams.height = height
                    ss_overlay.layoutParams.width = width
                    ss_overlay.requestLayout()

                    imgbg.layoutParams.height = height
                    imgbg.layoutParams.width = width
                    imgbg.requestLayout()

                    imgfrontphoto.layoutParams.height = height
                    imgfrontphoto.layoutParams.width = width
                    imgfrontphoto.requestLayout()
                }
            })
        }

        img_focus = findViewById(R.id.img_focus)
        img_blur = findViewById(R.id.img_blur)
        img_filter = findViewById(R.id.img_filter)
        img_bokeh = findViewById(R.id.img_bokeh)
        img_lens = findViewById(R.id.img_lens)
        img_bg = findViewById(R.id.img_bg)
        img_text = findViewById(R.id.img_text)
        img_overlay = findViewById(R.id.img_overlay)
        img_adjust = findViewById(R.id.img_adjust)
        img_sticker = findViewById(R.id.img_sticker)
        img_smooth = findViewById(R.id.img_smooth)

        ll_bokeh = findViewById(R.id.ll_bokeh)
        ll_lens = findViewById(R.id.ll_lens)
        ll_overlay = findViewById(R.id.ll_overlay)
        ll_adjust = findViewById(R.id.ll_adjust)

        lin_stickier = findViewById(R.id.lin_stickier)

        ll_beared = findViewById(R.id.ll_beared)

        ll_cat = findViewById(R.id.ll_cat)
        ll_Dog = findViewById(R.id.ll_Dog)
        ll_Dress_Up = findViewById(R.id.ll_Dress_Up)
        ll_Flower = findViewById(R.id.ll_Flower)
        ll_Frame = findViewById(R.id.ll_Frame)
        ll_Girl = findViewById(R.id.ll_Girl)
        ll_Glasses = findViewById(R.id.ll_Glasses)
        ll_God = findViewById(R.id.ll_God)
        ll_Men = findViewById(R.id.ll_Men)
        ll_Kinght = findViewById(R.id.ll_Kinght)
        ll_Lovely_Family = findViewById(R.id.ll_Lovely_Family)
        ll_Luxury = findViewById(R.id.ll_Luxury)
        ll_Tattoo = findViewById(R.id.ll_Tattoo)
        ll_Unicorn = findViewById(R.id.ll_Unicorn)
        llSmooth = findViewById(R.id.llSmooth)

        txt_beared = findViewById(R.id.txt_beared)
        txt_cat = findViewById(R.id.txt_cat)
        txt_Dog = findViewById(R.id.txt_Dog)
        txt_Dress_Up = findViewById(R.id.txt_Dress_Up)
        txt_Flower = findViewById(R.id.txt_Flower)
        txt_Frame = findViewById(R.id.txt_Frame)
        txt_Girl = findViewById(R.id.txt_Girl)
        txt_Glasses = findViewById(R.id.txt_Glasses)
        txt_God = findViewById(R.id.txt_God)
        txt_men = findViewById(R.id.txt_men)
        txt_Kinght = findViewById(R.id.txt_Kinght)
        txt_Lovely_Family = findViewById(R.id.txt_Lovely_Family)
        txt_Luxury = findViewById(R.id.txt_Luxury)
        txt_Tattoo = findViewById(R.id.txt_Tattoo)
        txt_Unicorn = findViewById(R.id.txt_Unicorn)

        lin_adjust = findViewById(R.id.lin_adjust)

        overlay_bg = findViewById(R.id.overlay_bg)
        my_recycler_overlay = findViewById(R.id.my_recycler_overlay)
        my_recycler_bokeh = findViewById(R.id.my_recycler_bokeh)
        ss_overlay = findViewById(R.id.ss_overlay)
        lin_bokeh = findViewById(R.id.lin_bokeh)
        bokeh_bg = findViewById(R.id.bokeh_bg)
        ll_Default = findViewById(R.id.ll_Default)
        ll_Feather = findViewById(R.id.ll_Feather)
        ll_Heart = findViewById(R.id.ll_Heart)
        ll_Light = findViewById(R.id.ll_Light)
        ll_Snow = findViewById(R.id.ll_Snow)
        txt_Default = findViewById(R.id.txt_Default)
        txt_Feather = findViewById(R.id.txt_Feather)
        txt_Heart = findViewById(R.id.txt_Heart)
        txt_Light = findViewById(R.id.txt_Light)
        txt_Snow = findViewById(R.id.txt_Snow)
        btn_back = findViewById(R.id.btn_back)

        lay_smooth = findViewById(R.id.lay_smooth)
        HL_Effact = findViewById(R.id.HL_Effact)

        my_recycler_view = findViewById(R.id.my_recycler_view)

        effectViewLayout = findViewById(R.id.effectViewLayout)

        // Looked up here and again in setupSticker; both lookups resolve to the same view.
        stickerView = findViewById(R.id.sticker_view)

        mSeekbar_brightness = findViewById(R.id.seekbar_brightness)
        mSeekbar_contrast = findViewById(R.id.contrastr_brightness)

        rel_bg = findViewById(R.id.rel_bg)

        backgroundTab = findViewById(R.id.backgroundTab)
        backgroundViewPager = findViewById(R.id.backgroundViewPager)
        txtTitle = findViewById(R.id.txtTitle)
        txtTitle.text = "Auto Blur"

        btn_back.setOnClickListener(this)
        rel_bg.setOnClickListener(this)
        lin_background.setOnClickListener(this)
        lin_ivEdit.setOnClickListener(this)
        lin_llBlur.setOnClickListener(this)
        lin_llSave.setOnClickListener(this)
        lin_text.setOnClickListener(this)
        lin_sticker.setOnClickListener(this)
        lin_effect.setOnClickListener(this)

        ll_bokeh.setOnClickListener(this)
        ll_lens.setOnClickListener(this)
        ll_overlay.setOnClickListener(this)
        ll_adjust.setOnClickListener(this)

        ll_beared.setOnClickListener(this)
        ll_cat.setOnClickListener(this)
        ll_Dog.setOnClickListener(this)
        ll_Dress_Up.setOnClickListener(this)
        ll_Flower.setOnClickListener(this)
        ll_Frame.setOnClickListener(this)
        ll_Girl.setOnClickListener(this)
        ll_Glasses.setOnClickListener(this)
        ll_God.setOnClickListener(this)
        ll_Men.setOnClickListener(this)
        ll_Kinght.setOnClickListener(this)
        ll_Lovely_Family.setOnClickListener(this)
        ll_Luxury.setOnClickListener(this)
        ll_Tattoo.setOnClickListener(this)
        ll_Unicorn.setOnClickListener(this)

        ll_Default.setOnClickListener(this)
        ll_Feather.setOnClickListener(this)
        ll_Heart.setOnClickListener(this)
        ll_Light.setOnClickListener(this)
        ll_Snow.setOnClickListener(this)

        llSmooth.setOnClickListener(this)

        // bindEffectsIcon hides HL_Effact, so HL_Effact must already be bound above; setupSticker
        // must run before any text sticker is added or edited.
        bindEffectsIcon()
        setupSticker()

        // Pager of background sources; its page count comes from Constants.background_photo.
        val adapter =
            ViewPagerAdapter(
                supportFragmentManager
            )
        backgroundViewPager?.adapter = adapter

        backgroundTab.setupWithViewPager(backgroundViewPager)
        // Keeps one page on each side alive, which with two pages keeps both fragments.
        backgroundViewPager.offscreenPageLimit = 1

        // Runs after setupWithViewPager so the tab labels exist.
        changeTabsFont()

        // Initial load: the photo is decoded as a bitmap and blurred into the background, and only
        // then is the mask requested, so the front layer never appears before the background. The
        // mask is feathered with the smoothing slider's current progress before display.
        Glide.with(this).asBitmap()
            .load(MyPreference.getAppPrefString("KEY_IMAGE_PATH"))
            .into(object : CustomTarget<Bitmap?>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap?>?
                ) {
                    Sticker_btm = resource
                    findViewById<ImageView>(R.id.ivBackPhoto).setImageBitmap(
                        BlurBuilder.blur(
                            this@EmojiPreviewActivity,
                            resource, currentBlurValue
                        )
                    )

                    Glide.with(this@EmojiPreviewActivity)
                        .load(MyPreference.getAppPrefString("KEY_IMAGE_MASK_PATH")).into(
                            object : CustomTarget<Drawable?>() {
                                override fun onResourceReady(
                                    resource: Drawable,
                                    transition: Transition<in Drawable?>?
                                ) {
                                    // The mask must decode to a BitmapDrawable; any other Drawable
                                    // type makes this cast throw.
                                    val resImag = resource as BitmapDrawable?
                                    if (resImag != null) {
                                        val originalFront = resImag.bitmap
                                        // The smoothing slider's position at load time sets the
                                        // feather radius; at progress 0 smoothEdges returns the
                                        // mask unchanged.
                                        val smoothed =
                                            smoothEdges(
                                                originalFront,
                                                seeksmoothing.getProgress()
                                            )
                                        imgfrontphoto.setImageBitmap(smoothed)
                                    }
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {

                                }
                            })

                }

                override fun onLoadCleared(placeholder: Drawable?) {

                }

            })
        // Blur strength slider. Progress i maps to radius i + 1, so progress 9 gives 10. Only
        // values from 1 to 24 are applied; progress 24 would give 25, fails the check and leaves
        // the last blur on screen.
        findViewById<SeekBar>(R.id.seekbarBlur).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                currentBlurValue = (i + 1).toFloat()
                if (currentBlurValue > 0 && currentBlurValue < 25) {
                    // NO reloads the original photo from KEY_IMAGE_PATH on every change, so each
                    // step blurs the unblurred source rather than the last result; YES blurs
                    // Constants.bitmap, the custom background set in onActivityResult.
                    if (change_back.equals("NO")) {
                        Glide.with(this@EmojiPreviewActivity).asBitmap()
                            .load(MyPreference.getAppPrefString("KEY_IMAGE_PATH"))
                            .into(object : CustomTarget<Bitmap?>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap?>?
                                ) {
                                    findViewById<ImageView>(R.id.ivBackPhoto).setImageBitmap(
                                        BlurBuilder.blur(
                                            this@EmojiPreviewActivity,
                                            resource, currentBlurValue
                                        )
                                    )

                                }

                                override fun onLoadCleared(placeholder: Drawable?) {

                                }
                            })
                    } else {
                        // The custom background is blurred from the bitmap already in memory, with
                        // no reload.
                        findViewById<ImageView>(R.id.ivBackPhoto).setImageBitmap(
                            BlurBuilder.blur(
                                this@EmojiPreviewActivity,
                                Constants.bitmap, currentBlurValue
                            )
                        )
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        // The screen opens with the blur slider visible, the same state the blur tab produces.
        findViewById<LinearLayout>(R.id.llBlurSeekBar).visibility = View.VISIBLE
    }

    /**
     * One call removes both action registrations made in onCreate; it runs before super.onDestroy.
     */
    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    /**
     * Single handler for every registered view. Before branching it re-fits the layers, copies
     * imgbg's current size into mainFrame and refreshes the adjust base, so these side effects
     * happen for every tap, including effect and category taps.
     */
    override fun onClick(view: View?) {

        var vto = top_frame.viewTreeObserver
        if (vto.isAlive) {
            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    var width = top_frame.width
                    var height = top_frame.height

                    ss_overlay.layoutParams.height = height
                    ss_overlay.layoutParams.width = width
                    ss_overlay.requestLayout()

                    imgbg.layoutParams.height = height
                    imgbg.layoutParams.width = width
                    imgbg.requestLayout()

                    imgfrontphoto.layoutParams.height = height
                    imgfrontphoto.layoutParams.width = width
                    imgfrontphoto.requestLayout()
                }
            })
        }

        // Read before any layout change requested above has been applied, so this is imgbg's size
        // from the last finished layout; before the first layout both are 0 and mainFrame gets a 0
        // × 0 size.
        img_height = imgbg.getHeight()
        img_width = imgbg.getWidth()

        Log.e("width_height", img_height.toString() + "   " + img_width.toString())

        // These params must match the type of mainFrame's parent, which here has to be a
        // LinearLayout.
        val layoutParams = LinearLayout.LayoutParams(img_width, img_height)

        mainFrameimg.layoutParams = layoutParams

        Log.e(
            "width_height1",
            mainFrameimg.getHeight().toString() + "   " + mainFrameimg.getWidth().toString()
        )

        // bitmap_Source is refreshed from the front layer on every click. An earlier adjustment
        // therefore becomes the new base the next time the adjust sliders are used. While the
        // front layer holds no bitmap yet, bitmap_Source is left as it is.
        (imgfrontphoto.getDrawable() as? BitmapDrawable)?.let { bitmap_Source = it.bitmap }

        // A null view throws at the !!; an id not listed below gets only the re-fitting done
        // above.
        when (view!!.id) {

            R.id.btn_back -> {
                onBackPressed()
            }

            // Change-background tab: marks its icon pressed and every other icon normal, shows
            // rel_bg with the source pager and hides every other panel. Each tab branch repeats
            // this pattern with its own icon and panel.
            R.id.background -> {
                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_press))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))

                rel_bg.visibility = View.VISIBLE
                llBlurSeekBar.visibility = View.GONE
                lin_stickier.visibility = View.GONE
                HL_Effact.visibility = View.GONE
                lin_adjust.visibility = View.GONE
                lin_bokeh.visibility = View.GONE
                bokeh_bg.visibility = View.GONE

                overlay_bg.visibility = View.GONE
                lay_Opacity.visibility = View.GONE
            }

            // Erase tab: only icons change here. The value written to IdentifyActivity, followed
            // by _event, matches the end of the erase action registered in onCreate; the receiver
            // then starts EraserActivity, whose result comes back under ERASE_IMAGE.
            R.id.ivEdit -> {
                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_press))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))

                AppUtils.IdentifyActivity = "EmojiPreviewActivityErase"
                Ads_Management_Java.showFullscreen(this)


            }
            // Blur tab: shows the blur slider and hides the alpha slider together with every other
            // panel.
            R.id.llBlur -> {
                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_press))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))

                rel_bg.visibility = View.GONE
                lin_stickier.visibility = View.GONE
                HL_Effact.visibility = View.GONE
                lin_adjust.visibility = View.GONE
                lin_bokeh.visibility = View.GONE
                bokeh_bg.visibility = View.GONE
                overlay_bg.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                lay_Opacity.visibility = View.GONE

                findViewById<LinearLayout>(R.id.llBlurSeekBar).visibility = View.VISIBLE

                findViewById<LinearLayout>(R.id.llAlphaSeekBar).visibility = View.GONE

            }
            // Smooth tab: reloads the mask into original_btmp asynchronously, so the smoothing
            // slider shown below only has a source once that load completes.
            R.id.llSmooth -> {

                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_press))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))

                rel_bg.visibility = View.GONE
                lin_stickier.visibility = View.GONE
                HL_Effact.visibility = View.GONE
                lin_adjust.visibility = View.GONE
                lin_bokeh.visibility = View.GONE
                bokeh_bg.visibility = View.GONE
                overlay_bg.visibility = View.GONE

                llBlurSeekBar.visibility = View.GONE
                Glide.with(this)
                    .load(MyPreference.getAppPrefString("KEY_IMAGE_MASK_PATH")).into(
                        object : CustomTarget<Drawable?>() {
                            override fun onResourceReady(
                                resource: Drawable,
                                transition: Transition<in Drawable?>?
                            ) {
                                val resImag = resource as BitmapDrawable?
                                if (resImag != null) {
                                    original_btmp =
                                        resImag.bitmap
                                }
                            }

                            override fun onLoadCleared(placeholder: Drawable?) {

                            }

                        })
                lay_smooth.visibility = View.VISIBLE
                lay_Opacity.visibility = View.GONE
            }
            // Save: hides all panels, renders mainFrame to a bitmap, trims it with
            // FileUtil.TrimBitmap, writes it to a new gallery file and stores that file's path
            // under KEY_SAVED_IMAGE. The share marker is then set and showFullscreen called; the
            // receiver's share branch opens ShareActivity.
            R.id.llSave -> {
                rel_bg.visibility = View.GONE
                lin_adjust.visibility = View.GONE
                llBlurSeekBar.visibility = View.GONE
                HL_Effact.visibility = View.GONE
                lin_stickier.visibility = View.GONE
                lin_bokeh.visibility = View.GONE
                bokeh_bg.visibility = View.GONE
                overlay_bg.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                lay_Opacity.visibility = View.GONE

                val frameHeight = mainFrameimg.getHeight()
                val frameWidth = mainFrameimg.getWidth()

                // Each createBitmap call renders mainFrame anew; the two calls here feed only this
                // log line.
                Log.e(
                    "width_heightsavebtmp",
                    findViewById<CustomFrameLayout>(R.id.mainFrame).createBitmap().height.toString()
                            + "   " + findViewById<CustomFrameLayout>(R.id.mainFrame).createBitmap().width.toString()
                )

                Log.e("width_heightsavefram", frameHeight.toString() + "   " + frameWidth.toString())
                Log.e(
                    "width_heightsaveimage",
                    imgbg.height.toString() + "   " + imgbg.width.toString()
                )

                val myBitmap =
                    FileUtil.TrimBitmap(findViewById<CustomFrameLayout>(R.id.mainFrame).createBitmap())

                var newFile =
                    FileUtil.getNewFile(this, resources.getString(R.string.app_name))
                FileUtil.saveImageToGallery(activity, newFile, myBitmap, false)

                MyPreference.writeSharedPreferences(
                    "KEY_SAVED_IMAGE",
                    newFile.absolutePath
                )

                AppUtils.IdentifyActivity = "EmojiPreviewActivityShare"
                Ads_Management_Java.showFullscreen(this)

            }

            // Text tab: hides every panel and opens the text dialog in add mode, so Done adds a
            // new sticker rather than replacing one.
            R.id.text -> {
                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_press))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))

                rel_bg.visibility = View.GONE
                llBlurSeekBar.visibility = View.GONE
                lin_stickier.visibility = View.GONE
                HL_Effact.visibility = View.GONE
                lin_adjust.visibility = View.GONE
                lin_bokeh.visibility = View.GONE
                bokeh_bg.visibility = View.GONE
                overlay_bg.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                lay_Opacity.visibility = View.GONE

                var vto = top_frame.viewTreeObserver
                if (vto.isAlive) {
                    vto.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            var width = top_frame.width
                            var height = top_frame.height

                            ss_overlay.layoutParams.height = height
                            ss_overlay.layoutParams.width = width
                            ss_overlay.requestLayout()

                            imgbg.layoutParams.height = height
                            imgbg.layoutParams.width = width
                            imgbg.requestLayout()

                            imgfrontphoto.layoutParams.height = height
                            imgfrontphoto.layoutParams.width = width
                            imgfrontphoto.requestLayout()
                        }
                    })
                }

                showTextDialog(false)

            }

            // Sticker tab: shows the sticker panel and the effect view layout, resets the category
            // highlights with Frame selected, and fills the horizontal list from the Frame asset
            // folder.
            R.id.sticker -> {
                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_press))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))

                lin_stickier.visibility = View.VISIBLE
                rel_bg.visibility = View.GONE
                llBlurSeekBar.visibility = View.GONE
                HL_Effact.visibility = View.GONE
                lin_adjust.visibility = View.GONE
                lin_bokeh.visibility = View.GONE
                bokeh_bg.visibility = View.GONE
                overlay_bg.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                lay_Opacity.visibility = View.GONE
                visibleIcon()

                my_recycler_view!!.setHasFixedSize(true)

                // Same highlight as stickerSel(6), but set by hand, so sel keeps whatever category
                // number it had before.
                ll_Frame.setBackgroundResource(R.drawable.tab_background_selected)
                txt_Frame.setTextColor(resources.getColor(R.color.icon_color))

                ll_beared.setBackgroundResource(0)
                txt_beared.setTextColor(resources.getColor(R.color.white))

                ll_cat.setBackgroundResource(0)
                txt_cat.setTextColor(resources.getColor(R.color.white))

                ll_Dog.setBackgroundResource(0)
                txt_Dog.setTextColor(resources.getColor(R.color.white))

                ll_Dress_Up.setBackgroundResource(0)
                txt_Dress_Up.setTextColor(resources.getColor(R.color.white))

                ll_Flower.setBackgroundResource(0)
                txt_Flower.setTextColor(resources.getColor(R.color.white))

                ll_Girl.setBackgroundResource(0)
                txt_Girl.setTextColor(resources.getColor(R.color.white))

                ll_Glasses.setBackgroundResource(0)
                txt_Glasses.setTextColor(resources.getColor(R.color.white))

                ll_God.setBackgroundResource(0)
                txt_God.setTextColor(resources.getColor(R.color.white))

                ll_Men.setBackgroundResource(0)
                txt_men.setTextColor(resources.getColor(R.color.white))

                ll_Kinght.setBackgroundResource(0)
                txt_Kinght.setTextColor(resources.getColor(R.color.white))

                ll_Lovely_Family.setBackgroundResource(0)
                txt_Lovely_Family.setTextColor(resources.getColor(R.color.white))

                ll_Luxury.setBackgroundResource(0)
                txt_Luxury.setTextColor(resources.getColor(R.color.white))

                ll_Tattoo.setBackgroundResource(0)
                txt_Tattoo.setTextColor(resources.getColor(R.color.white))

                ll_Unicorn.setBackgroundResource(0)
                txt_Unicorn.setTextColor(resources.getColor(R.color.white))

                // The Frame list is read from assets again each time the tab opens, with a new
                // adapter.
                arr_sticker = imagegetfromasset("Frame")
                foldername = "Frame/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }



            // Effects tab: every panel is hidden first, so HL_Effact is always GONE at the check
            // below and the branch always ends with the effect strip shown.
            R.id.effect -> {
                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_press))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))

                rel_bg.visibility = View.GONE
                llBlurSeekBar.visibility = View.GONE

                HL_Effact.visibility = View.GONE
                lin_adjust.visibility = View.GONE
                lin_stickier.visibility = View.GONE
                lin_bokeh.visibility = View.GONE
                bokeh_bg.visibility = View.GONE
                overlay_bg.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                lay_Opacity.visibility = View.GONE

                if (HL_Effact.visibility == View.GONE) {
                    HL_Effact.visibility = View.VISIBLE
                    rel_bg.visibility = View.GONE
                    lin_stickier.visibility = View.GONE
                }
            }
            // Bokeh tab: shows the bokeh list, its background and the opacity slider, highlights
            // the Default category and loads bokeh/Default.
            R.id.ll_bokeh -> {

                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_press))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))

                lin_bokeh.visibility = View.VISIBLE
                bokeh_bg.visibility = View.VISIBLE

                lay_Opacity.visibility = View.VISIBLE

                lin_stickier.visibility = View.GONE
                rel_bg.visibility = View.GONE
                llBlurSeekBar.visibility = View.GONE
                HL_Effact.visibility = View.GONE
                lin_adjust.visibility = View.GONE
                overlay_bg.visibility = View.GONE
                lay_smooth.visibility = View.GONE

                ll_Default.setBackgroundResource(R.drawable.tab_background_selected)
                txt_Default.setTextColor(resources.getColor(R.color.icon_color))

                ll_Feather.setBackgroundResource(0)
                txt_Feather.setTextColor(resources.getColor(R.color.white))

                ll_Heart.setBackgroundResource(0)
                txt_Heart.setTextColor(resources.getColor(R.color.white))

                ll_Light.setBackgroundResource(0)
                txt_Light.setTextColor(resources.getColor(R.color.white))

                ll_Snow.setBackgroundResource(0)
                txt_Snow.setTextColor(resources.getColor(R.color.white))

                bokeh_images = imagegetfromasset("bokeh/Default")
                foldername = "bokeh/Default/"
                bokehmenu = Bokehmenuadapter(foldername, bokeh_images, this)
                my_recycler_bokeh.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_bokeh.adapter = bokehmenu
            }
            // Lens tab: only the icon states change; no panel is shown or hidden.
            R.id.ll_lens -> {
                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_press))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))
            }
            // Overlay tab: shows the overlay list with the opacity slider and fills it from the
            // overlay asset folder, reusing bokeh_images and bokehmenu.
            R.id.ll_overlay -> {
                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_press))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_normal))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))

                overlay_bg.visibility = View.VISIBLE
                lay_Opacity.visibility = View.VISIBLE
                lin_stickier.visibility = View.GONE
                rel_bg.visibility = View.GONE
                llBlurSeekBar.visibility = View.GONE
                HL_Effact.visibility = View.GONE
                lin_adjust.visibility = View.GONE
                lin_bokeh.visibility = View.GONE
                bokeh_bg.visibility = View.GONE
                lay_smooth.visibility = View.GONE

                bokeh_images = imagegetfromasset("overlay")
                foldername = "overlay/"
                bokehmenu = Bokehmenuadapter(foldername, bokeh_images, this)
                my_recycler_overlay.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_overlay.adapter = bokehmenu
            }
            // Adjust tab: restores both slider positions from a new Utils instance, then attaches
            // listeners that rebuild the front layer from bitmap_Source on every change.
            R.id.ll_adjust -> {
                img_focus.setImageDrawable(resources.getDrawable(R.drawable.ic_focus_normal))
                img_blur.setImageDrawable(resources.getDrawable(R.drawable.ic_blur_level_normal))
                img_filter.setImageDrawable(resources.getDrawable(R.drawable.ic_filter_normal))
                img_bokeh.setImageDrawable(resources.getDrawable(R.drawable.ic_bokeh_normal))
                img_lens.setImageDrawable(resources.getDrawable(R.drawable.ic_lens_normal))
                img_bg.setImageDrawable(resources.getDrawable(R.drawable.ic_change_bg_normal))
                img_text.setImageDrawable(resources.getDrawable(R.drawable.ic_text_normal))
                img_overlay.setImageDrawable(resources.getDrawable(R.drawable.ic_overlay_normal))
                img_adjust.setImageDrawable(resources.getDrawable(R.drawable.ic_abjustment_press))
                img_sticker.setImageDrawable(resources.getDrawable(R.drawable.ic_stickers_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))

                lin_adjust.visibility = View.VISIBLE
                rel_bg.visibility = View.GONE
                llBlurSeekBar.visibility = View.GONE
                HL_Effact.visibility = View.GONE
                lin_stickier.visibility = View.GONE
                lin_bokeh.visibility = View.GONE
                bokeh_bg.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                overlay_bg.visibility = View.GONE
                lay_Opacity.visibility = View.GONE

                // Both listeners below capture this utils, so the values the sliders store go to
                // this instance.
                var utils = Utils()
                mSeekbar_brightness.progress = utils.getBrightness().toInt()
                mSeekbar_contrast.progress = utils.getcontrast().toInt()
                mSeekbar_contrast.setOnSeekBarChangeListener(object :
                    SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, p2: Boolean) {

                        // Each change draws bitmap_Source through a colour matrix into a new
                        // ARGB_8888 bitmap. Only the contrast matrix is applied, so the brightness
                        // result on screen is replaced, not combined.
                        utils.setcontrast(progress)
                        val bmOut = Bitmap.createBitmap(
                            bitmap_Source.width,
                            bitmap_Source.height,
                            Bitmap.Config.ARGB_8888
                        )
                        // Scales each colour channel by (progress + 64) / 128: progress 64 gives
                        // 1.0 and no change, 0 gives 0.5, 128 gives 1.5. Alpha is kept because its
                        // row holds 1 and every offset is 0.
                        val contrast = ((progress + 64) / 128.0).toFloat()

                        val cm = ColorMatrix(
                            floatArrayOf(
                                contrast, 0f, 0f, 0f, 0f,
                                0f, contrast, 0f, 0f, 0f,
                                0f, 0f, contrast, 0f, 0f,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )

                        val paint = Paint()
                        paint.setColorFilter(ColorMatrixColorFilter(cm))

                        val canvas = Canvas(bmOut)
                        canvas.drawBitmap(bitmap_Source, 0f, 0f, paint)

                        imgfrontphoto.setImageBitmap(bmOut)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) {

                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar) {

                    }
                })
                mSeekbar_brightness.setOnSeekBarChangeListener(object :
                    SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, p2: Boolean) {
                        utils.setBrightness(progress)
                        val bmOut = Bitmap.createBitmap(
                            bitmap_Source.width,
                            bitmap_Source.height,
                            Bitmap.Config.ARGB_8888
                        )
                        // Adds progress - 127 to red, green and blue: progress 127 leaves the
                        // image unchanged, 0 subtracts 127 and 255 adds 128, with results clamped
                        // to 0 to 255 by the colour filter.
                        val brightness =
                            (progress - 127).toFloat()
                        val cm = ColorMatrix(
                            floatArrayOf(
                                1f, 0f, 0f, 0f, brightness,
                                0f, 1f, 0f, 0f, brightness,
                                0f, 0f, 1f, 0f, brightness,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )

                        val paint = Paint()
                        paint.setColorFilter(ColorMatrixColorFilter(cm))

                        val canvas = Canvas(bmOut)
                        canvas.drawBitmap(bitmap_Source, 0f, 0f, paint)

                        imgfrontphoto.setImageBitmap(bmOut)
                    }

                    override fun onStartTrackingTouch(p0: SeekBar?) {

                    }

                    override fun onStopTrackingTouch(p0: SeekBar?) {

                    }
                })

                val vto = top_frame.viewTreeObserver
                if (vto.isAlive) {
                    vto.addOnGlobalLayoutListener(object :
                        ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            val width = top_frame.width
                            val height = top_frame.height

                            ss_overlay.layoutParams.height = height
                            ss_overlay.layoutParams.width = width
                            ss_overlay.requestLayout()

                            imgbg.layoutParams.height = height
                            imgbg.layoutParams.width = width
                            imgbg.requestLayout()

                            imgfrontphoto.layoutParams.height = height
                            imgfrontphoto.layoutParams.width = width
                            imgfrontphoto.requestLayout()
                        }
                    })
                }

            }
            // Sticker category: highlights it through stickerSel, lists the matching asset folder
            // and shows it with a new adapter. Each category branch below does the same with its
            // own number and folder name.
            R.id.ll_beared -> {
                sel = 1
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Beared")
                foldername = "Beared/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            R.id.ll_cat -> {
                sel = 2
                stickerSel(sel)
                arr_sticker = imagegetfromasset("cat")
                foldername = "cat/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            R.id.ll_Dog -> {
                sel = 3

                stickerSel(sel)

                arr_sticker = imagegetfromasset("Dog")
                foldername = "Dog/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            R.id.ll_Dress_Up -> {
                sel = 4
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Dress Up")
                foldername = "Dress Up/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            R.id.ll_Flower -> {
                sel = 5
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Flower")
                foldername = "Flower/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            R.id.ll_Frame -> {
                sel = 6
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Frame")
                foldername = "Frame/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            // The category numbers skip 7, 13 and 16 to 18; they only need to agree with the
            // checks in stickerSel.
            R.id.ll_Girl -> {
                sel = 8
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Girl")
                foldername = "Girl/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }

            R.id.ll_Glasses -> {
                sel = 9
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Glasses")
                foldername = "Glasses/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }

            R.id.ll_God -> {
                sel = 10
                stickerSel(sel)

                arr_sticker = imagegetfromasset("God")
                foldername = "God/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            // This category lists the Handsome Guy asset folder; the folder name, not the view
            // name, must match the assets.
            R.id.ll_Men -> {
                sel = 11
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Handsome Guy")
                foldername = "Handsome Guy/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            R.id.ll_Kinght -> {
                sel = 12
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Kinght")
                foldername = "Kinght/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }

            R.id.ll_Lovely_Family -> {
                sel = 14
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Lovely Family")
                foldername = "Lovely Family/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            R.id.ll_Luxury -> {
                sel = 15
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Luxury")
                foldername = "Luxury/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            R.id.ll_Tattoo -> {
                sel = 19
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Tattoo")
                foldername = "Tattoo/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }
            R.id.ll_Unicorn -> {
                sel = 20
                stickerSel(sel)

                arr_sticker = imagegetfromasset("Unicorn")
                foldername = "Unicorn/"
                emojimenu = emojistickermenuadapter(foldername, arr_sticker, this)
                my_recycler_view!!.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_view!!.adapter = emojimenu
            }

            // Bokeh category: highlights Default, clears the others and loads bokeh/Default into
            // the bokeh list. The other four categories do the same for their own folder.
            R.id.ll_Default -> {
                ll_Default.setBackgroundResource(R.drawable.tab_background_selected)
                txt_Default.setTextColor(resources.getColor(R.color.icon_color))

                ll_Feather.setBackgroundResource(0)
                txt_Feather.setTextColor(resources.getColor(R.color.white))

                ll_Heart.setBackgroundResource(0)
                txt_Heart.setTextColor(resources.getColor(R.color.white))

                ll_Light.setBackgroundResource(0)
                txt_Light.setTextColor(resources.getColor(R.color.white))

                ll_Snow.setBackgroundResource(0)
                txt_Snow.setTextColor(resources.getColor(R.color.white))

                ll_Default.setBackgroundResource(R.drawable.tab_background_selected)
                txt_Default.setTextColor(resources.getColor(R.color.icon_color))

                bokeh_images = imagegetfromasset("bokeh/Default")
                foldername = "bokeh/Default/"
                bokehmenu = Bokehmenuadapter(foldername, bokeh_images, this)
                my_recycler_bokeh.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_bokeh.adapter = bokehmenu
            }

            R.id.ll_Feather -> {

                ll_Default.setBackgroundResource(0)
                txt_Default.setTextColor(resources.getColor(R.color.white))

                ll_Feather.setBackgroundResource(R.drawable.tab_background_selected)
                txt_Feather.setTextColor(resources.getColor(R.color.icon_color))

                ll_Heart.setBackgroundResource(0)
                txt_Heart.setTextColor(resources.getColor(R.color.white))

                ll_Light.setBackgroundResource(0)
                txt_Light.setTextColor(resources.getColor(R.color.white))

                ll_Snow.setBackgroundResource(0)
                txt_Snow.setTextColor(resources.getColor(R.color.white))

                bokeh_images = imagegetfromasset("bokeh/Feather")
                foldername = "bokeh/Feather/"
                bokehmenu = Bokehmenuadapter(foldername, bokeh_images, this)
                my_recycler_bokeh.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_bokeh.adapter = bokehmenu
            }
            R.id.ll_Heart -> {

                ll_Default.setBackgroundResource(0)
                txt_Default.setTextColor(resources.getColor(R.color.white))

                ll_Feather.setBackgroundResource(0)
                txt_Feather.setTextColor(resources.getColor(R.color.white))

                ll_Heart.setBackgroundResource(R.drawable.tab_background_selected)
                txt_Heart.setTextColor(resources.getColor(R.color.icon_color))

                ll_Light.setBackgroundResource(0)
                txt_Light.setTextColor(resources.getColor(R.color.white))

                ll_Snow.setBackgroundResource(0)
                txt_Snow.setTextColor(resources.getColor(R.color.white))

                bokeh_images = imagegetfromasset("bokeh/Heart")
                foldername = "bokeh/Heart/"
                bokehmenu = Bokehmenuadapter(foldername, bokeh_images, this)
                my_recycler_bokeh.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_bokeh.adapter = bokehmenu
            }
            R.id.ll_Light -> {
                ll_Default.setBackgroundResource(0)
                txt_Default.setTextColor(resources.getColor(R.color.white))

                ll_Feather.setBackgroundResource(0)
                txt_Feather.setTextColor(resources.getColor(R.color.white))

                ll_Heart.setBackgroundResource(0)
                txt_Heart.setTextColor(resources.getColor(R.color.white))

                ll_Light.setBackgroundResource(R.drawable.tab_background_selected)
                txt_Light.setTextColor(resources.getColor(R.color.icon_color))

                ll_Snow.setBackgroundResource(0)
                txt_Snow.setTextColor(resources.getColor(R.color.white))

                bokeh_images = imagegetfromasset("bokeh/Light")
                foldername = "bokeh/Light/"
                bokehmenu = Bokehmenuadapter(foldername, bokeh_images, this)
                my_recycler_bokeh.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_bokeh.adapter = bokehmenu
            }
            R.id.ll_Snow -> {
                ll_Default.setBackgroundResource(0)
                txt_Default.setTextColor(resources.getColor(R.color.white))

                ll_Feather.setBackgroundResource(0)
                txt_Feather.setTextColor(resources.getColor(R.color.white))

                ll_Heart.setBackgroundResource(0)
                txt_Heart.setTextColor(resources.getColor(R.color.white))

                ll_Light.setBackgroundResource(0)
                txt_Light.setTextColor(resources.getColor(R.color.white))

                ll_Snow.setBackgroundResource(R.drawable.tab_background_selected)
                txt_Snow.setTextColor(resources.getColor(R.color.icon_color))

                bokeh_images = imagegetfromasset("bokeh/Snow")
                foldername = "bokeh/Snow/"
                bokehmenu = Bokehmenuadapter(foldername, bokeh_images, this)
                my_recycler_bokeh.layoutManager =
                    LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                my_recycler_bokeh.adapter = bokehmenu
            }

            // Effect thumbnails: each applies the same Effects function to the background and the
            // front view, so both layers always carry matching effects; ef_original uses
            // applyEffectNone.
            R.id.ef_original -> {
                Effects.applyEffectNone(imgbg)
                Effects.applyEffectNone(imgfrontphoto)
            }
            R.id.ef1 -> {
                Effects.applyEffect1(imgbg)
                Effects.applyEffect1(imgfrontphoto)
            }
            R.id.ef2 -> {
                Effects.applyEffect2(imgbg)
                Effects.applyEffect2(imgfrontphoto)
            }
            R.id.ef3 -> {
                Effects.applyEffect3(imgbg)
                Effects.applyEffect3(imgfrontphoto)
            }
            R.id.ef4 -> {
                Effects.applyEffect4(imgbg)
                Effects.applyEffect4(imgfrontphoto)
            }
            R.id.ef5 -> {
                Effects.applyEffect5(imgbg)
                Effects.applyEffect5(imgfrontphoto)
            }
            R.id.ef6 -> {
                Effects.applyEffect6(imgbg)
                Effects.applyEffect6(imgfrontphoto)
            }
            R.id.ef7 -> {
                Effects.applyEffect7(imgbg)
                Effects.applyEffect7(imgfrontphoto)
            }
            R.id.ef8 -> {
                Effects.applyEffect8(imgbg)
                Effects.applyEffect8(imgfrontphoto)
            }
            R.id.ef9 -> {
                Effects.applyEffect9(imgbg)
                Effects.applyEffect9(imgfrontphoto)
            }
            R.id.ef10 -> {
                Effects.applyEffect10(imgbg)
                Effects.applyEffect10(imgfrontphoto)
            }
            R.id.ef11 -> {
                Effects.applyEffect11(imgbg)
                Effects.applyEffect11(imgfrontphoto)
            }
            R.id.ef12 -> {
                Effects.applyEffect12(imgbg)
                Effects.applyEffect12(imgfrontphoto)
            }
            R.id.ef13 -> {
                Effects.applyEffect13(imgbg)
                Effects.applyEffect13(imgfrontphoto)
            }
            R.id.ef14 -> {
                Effects.applyEffect14(imgbg)
                Effects.applyEffect14(imgfrontphoto)
            }
            R.id.ef15 -> {
                Effects.applyEffect15(imgbg)
                Effects.applyEffect15(imgfrontphoto)
            }
            R.id.ef16 -> {
                Effects.applyEffect16(imgbg)
                Effects.applyEffect16(imgfrontphoto)
            }
            R.id.ef17 -> {
                Effects.applyEffect17(imgbg)
                Effects.applyEffect17(imgfrontphoto)
            }
            R.id.ef18 -> {
                Effects.applyEffect18(imgbg)
                Effects.applyEffect18(imgfrontphoto)
            }
            R.id.ef19 -> {
                Effects.applyEffect19(imgbg)
                Effects.applyEffect19(imgfrontphoto)
            }
            R.id.ef20 -> {
                Effects.applyEffect20(imgbg)
                Effects.applyEffect20(imgfrontphoto)
            }
            R.id.ef21 -> {
                Effects.applyEffect21(imgbg)
                Effects.applyEffect21(imgfrontphoto)
            }
            R.id.ef22 -> {
                Effects.applyEffect22(imgbg)
                Effects.applyEffect22(imgfrontphoto)
            }

        }
    }

    /**
     * Closes the first open panel in this fixed order, one per press: background, smooth, adjust,
     * blur, effects, stickers, bokeh, overlay. Bokeh and overlay also hide the opacity slider.
     * Only when no panel is open does the screen finish.
     */
    override fun onBackPressed() {
        if (rel_bg.visibility == View.VISIBLE) {
            rel_bg.visibility = View.GONE
        } else if (lay_smooth.visibility == View.VISIBLE) {
            lay_smooth.visibility = View.GONE
        } else if (lin_adjust.visibility == View.VISIBLE) {
            lin_adjust.visibility = View.GONE
        } else if (llBlurSeekBar.visibility == View.VISIBLE) {
            llBlurSeekBar.visibility = View.GONE
        } else if (HL_Effact.visibility == View.VISIBLE) {
            HL_Effact.visibility = View.GONE
        } else if (lin_stickier.visibility == View.VISIBLE) {
            lin_stickier.visibility = View.GONE
        } else if (lin_bokeh.visibility == View.VISIBLE) {
            lin_bokeh.visibility = View.GONE
            bokeh_bg.visibility = View.GONE
            lay_Opacity.visibility = View.GONE
        } else if (overlay_bg.visibility == View.VISIBLE) {
            overlay_bg.visibility = View.GONE
            lay_Opacity.visibility = View.GONE
        } else {
            // Resets the static flag before finishing, so the next instance starts in the default
            // background mode.
            change_back = "NO"
            finish()
        }
    }

    /**
     * Lists the file names directly inside an assets folder, without the folder prefix. An
     * IOException is logged and yields an empty list.
     */
    fun imagegetfromasset(path: String): ArrayList<String> {
        var files: Array<String> = emptyArray()
        try {
            files = assetManager.list(path)!!
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Copied into a mutable ArrayList for the adapters.
        return ArrayList(Arrays.asList(*files))
    }

    /**
     * Highlights the category whose number equals selected and clears every other one. A number
     * matching none, such as 7, clears all highlights.
     */
    fun stickerSel(selected: Int) {

        if (selected == 1) {
            ll_beared.setBackgroundResource(R.drawable.tab_background_selected)
            txt_beared.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_beared.setBackgroundResource(0)
            txt_beared.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 2) {
            ll_cat.setBackgroundResource(R.drawable.tab_background_selected)
            txt_cat.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_cat.setBackgroundResource(0)
            txt_cat.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 3) {
            ll_Dog.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Dog.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Dog.setBackgroundResource(0)
            txt_Dog.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 4) {
            ll_Dress_Up.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Dress_Up.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Dress_Up.setBackgroundResource(0)
            txt_Dress_Up.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 5) {
            ll_Flower.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Flower.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Flower.setBackgroundResource(0)
            txt_Flower.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 6) {
            ll_Frame.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Frame.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Frame.setBackgroundResource(0)
            txt_Frame.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 8) {
            ll_Girl.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Girl.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Girl.setBackgroundResource(0)
            txt_Girl.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 9) {
            ll_Glasses.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Glasses.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Glasses.setBackgroundResource(0)
            txt_Glasses.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 10) {
            ll_God.setBackgroundResource(R.drawable.tab_background_selected)
            txt_God.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_God.setBackgroundResource(0)
            txt_God.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 11) {
            ll_Men.setBackgroundResource(R.drawable.tab_background_selected)
            txt_men.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Men.setBackgroundResource(0)
            txt_men.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 12) {
            ll_Kinght.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Kinght.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Kinght.setBackgroundResource(0)
            txt_Kinght.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 14) {
            ll_Lovely_Family.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Lovely_Family.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Lovely_Family.setBackgroundResource(0)
            txt_Lovely_Family.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 15) {
            ll_Luxury.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Luxury.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Luxury.setBackgroundResource(0)
            txt_Luxury.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 19) {
            ll_Tattoo.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Tattoo.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Tattoo.setBackgroundResource(0)
            txt_Tattoo.setTextColor(resources.getColor(R.color.white))
        }

        if (selected == 20) {
            ll_Unicorn.setBackgroundResource(R.drawable.tab_background_selected)
            txt_Unicorn.setTextColor(resources.getColor(R.color.icon_color))
        } else {
            ll_Unicorn.setBackgroundResource(0)
            txt_Unicorn.setTextColor(resources.getColor(R.color.white))
        }

    }

    /**
     * Builds a new centred TextSticker from DEFAULT_TEXT, mPickedColor and the chosen typeface and
     * adds it to stickerView. Any exception is logged and no sticker is added.
     */
    fun addTextSticker() {
        try {
            textSticker = TextSticker(this)
            textSticker!!.setText(DEFAULT_TEXT)
            textSticker!!.setTextColor(mPickedColor)
            textSticker!!.setTextAlign(Layout.Alignment.ALIGN_CENTER)
            textSticker!!.resizeText()
            // The type tag lets replaceTextSticker and editTextSticker tell text stickers apart
            // from image stickers through currentSticker.getType().
            textSticker!!.setType(StickerUtils.TextSticker)

            textSticker!!.setTypeface(type)

            stickerView!!.addSticker(textSticker!!)
        } catch (e: Exception) {
            Log.e(TAG, "addTextSticker: " + e)
            e.printStackTrace()
        }
    }

    /**
     * Swaps the selected sticker for a rebuilt one with the current text, colour and typeface. It
     * acts only when the selected sticker carries the text type tag; with no current sticker,
     * currentSticker is null, the call throws and the catch logs it.
     */
    fun replaceTextSticker() {
        try {
            if (stickerView != null && stickerView!!.currentSticker
                    .getType().equals(StickerUtils.TextSticker) && textSticker != null
            ) {
                textSticker = TextSticker(this)
                textSticker!!.setText(DEFAULT_TEXT)
                textSticker!!.setTextColor(mPickedColor)
                textSticker!!.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                textSticker!!.resizeText()
                textSticker!!.setType(StickerUtils.TextSticker)

                textSticker!!.setTypeface(type)
                stickerView!!.replace(textSticker!!, true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "addTextSticker: " + e)
            e.printStackTrace()
        }
    }

    /**
     * Same steps as replaceTextSticker, except that the typeface comes from the typeface property
     * instead of the font picked in the dialog.
     */
    fun editTextSticker() {
        try {
            if (stickerView != null && stickerView!!.currentSticker
                    .getType().equals(StickerUtils.TextSticker) && textSticker != null
            ) {
                textSticker = TextSticker(this)
                textSticker!!.setText(DEFAULT_TEXT)
                textSticker!!.setTextColor(mPickedColor)
                textSticker!!.setTextAlign(Layout.Alignment.ALIGN_CENTER)
                textSticker!!.resizeText()
                textSticker!!.setType(StickerUtils.TextSticker)

                textSticker!!.setTypeface(typeface)
                stickerView!!.replace(textSticker!!, true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "addTextSticker: " + e)
            e.printStackTrace()
        }
    }

    /**
     * Configures stickerView with zoom, flip and delete icons, a transparent background, unlocked
     * and constrained mode, and a listener that links sticker clicks and double taps to the text
     * dialog.
     */
    private fun setupSticker() {
        stickerView = findViewById(R.id.sticker_view)

        val deleteIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.sticker_ic_close_white_18dp
            ), 1
        )
        deleteIcon.setIconEvent(DeleteIconEvent())

        val zoomIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.sticker_ic_scale_white_18dp
            ), 3
        )
        zoomIcon.setIconEvent(ZoomIconEvent())

        val flipIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.sticker_ic_flip_white_18dp
            ), 0
        )
        flipIcon.setIconEvent(FlipHorizontallyEvent())

        val heartIcon = BitmapStickerIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.sticker_ic_close_white_18dp
            ), 2
        )
        heartIcon.setIconEvent(HelloIconEvent())

        stickerView!!.setIcons(Arrays.asList(zoomIcon, flipIcon, deleteIcon))

        stickerView!!.setBackgroundColor(Color.TRANSPARENT)
        stickerView!!.setLocked(false)
        stickerView!!.setConstrained(true)

        // Placeholder text sticker, a single space in transparent colour; it is not added to the
        // view and only keeps textSticker non-null.
        textSticker = TextSticker(this)
        textSticker!!.setText(" ")
        textSticker!!.setTextColor(Color.TRANSPARENT)
        textSticker!!.setTextAlign(Layout.Alignment.ALIGN_CENTER)
        textSticker!!.resizeText()

        stickerView!!.setOnStickerOperationListener(object : StickerView.OnStickerOperationListener {

            override fun onStickerAdded(sticker: Sticker) {
                Log.d(TAG, "onStickerAdded")
            }

            // Copying the clicked sticker's text into DEFAULT_TEXT lets the edit dialog show it.
            override fun onStickerClicked(sticker: Sticker) {
                if (sticker is TextSticker) {
                    DEFAULT_TEXT = sticker.text
                }

                Log.d(TAG, "onStickerClicked")
            }

            override fun onStickerDeleted(sticker: Sticker) {
                Log.d(TAG, "onStickerDeleted")
            }

            override fun onStickerDragFinished(sticker: Sticker) {
                Log.d(TAG, "onStickerDragFinished")
            }

            override fun onStickerZoomFinished(sticker: Sticker) {
                Log.d(TAG, "onStickerZoomFinished")
            }

            override fun onStickerFlipped(sticker: Sticker) {
                Log.d(TAG, "onStickerFlipped")
            }

            // Double-tapping a text sticker opens the dialog in edit mode, pre-filled from
            // DEFAULT_TEXT, and Done then replaces the selected sticker.
            override fun onStickerDoubleTapped(sticker: Sticker) {
                Log.d(TAG, "onDoubleTapped: double tap will be with two click")


                if (sticker is TextSticker) {
                    showTextDialog(true)
                }


            }
        })
    }

    /**
     * Binds the 23 effect thumbnails to onClick and previews each effect on its own thumbnail with
     * the same Effects function its click applies to the photo, then hides the effect strip until
     * the effects tab shows it.
     */
    private fun bindEffectsIcon() {
        ef_original = findViewById(R.id.ef_original)
        ef_original.setOnClickListener(this)
        ef1 = findViewById(R.id.ef1)
        ef1.setOnClickListener(this)
        ef2 = findViewById(R.id.ef2)
        ef2.setOnClickListener(this)
        ef3 = findViewById(R.id.ef3)
        ef3.setOnClickListener(this)
        ef4 = findViewById(R.id.ef4)
        ef4.setOnClickListener(this)
        ef5 = findViewById(R.id.ef5)
        ef5.setOnClickListener(this)
        ef6 = findViewById(R.id.ef6)
        ef6.setOnClickListener(this)
        ef7 = findViewById(R.id.ef7)
        ef7.setOnClickListener(this)
        ef8 = findViewById(R.id.ef8)
        ef8.setOnClickListener(this)
        ef9 = findViewById(R.id.ef9)
        ef9.setOnClickListener(this)
        ef10 = findViewById(R.id.ef10)
        ef10.setOnClickListener(this)
        ef11 = findViewById(R.id.ef11)
        ef11.setOnClickListener(this)
        ef12 = findViewById(R.id.ef12)
        ef12.setOnClickListener(this)
        ef13 = findViewById(R.id.ef13)
        ef13.setOnClickListener(this)
        ef14 = findViewById(R.id.ef14)
        ef14.setOnClickListener(this)
        ef15 = findViewById(R.id.ef15)
        ef15.setOnClickListener(this)
        ef16 = findViewById(R.id.ef16)
        ef16.setOnClickListener(this)
        ef17 = findViewById(R.id.ef17)
        ef17.setOnClickListener(this)
        ef18 = findViewById(R.id.ef18)
        ef18.setOnClickListener(this)
        ef19 = findViewById(R.id.ef19)
        ef19.setOnClickListener(this)
        ef20 = findViewById(R.id.ef20)
        ef20.setOnClickListener(this)
        ef21 = findViewById(R.id.ef21)
        ef21.setOnClickListener(this)
        ef22 = findViewById(R.id.ef22)
        ef22.setOnClickListener(this)

        Effects.applyEffectNone(ef_original)
        Effects.applyEffect1(ef1)
        Effects.applyEffect2(ef2)
        Effects.applyEffect3(ef3)
        Effects.applyEffect4(ef4)
        Effects.applyEffect5(ef5)
        Effects.applyEffect6(ef6)
        Effects.applyEffect7(ef7)
        Effects.applyEffect8(ef8)
        Effects.applyEffect9(ef9)
        Effects.applyEffect10(ef10)
        Effects.applyEffect11(ef11)
        Effects.applyEffect12(ef12)
        Effects.applyEffect13(ef13)
        Effects.applyEffect14(ef14)
        Effects.applyEffect15(ef15)
        Effects.applyEffect16(ef16)
        Effects.applyEffect17(ef17)
        Effects.applyEffect18(ef18)
        Effects.applyEffect19(ef19)
        Effects.applyEffect20(ef20)
        Effects.applyEffect21(ef21)
        Effects.applyEffect22(ef22)

        HL_Effact.visibility = View.GONE
    }

    /**
     * Shows effectViewLayout; the sticker tab calls it, and nothing in this class hides it again.
     */
    private fun visibleIcon() {

        effectViewLayout!!.visibility = View.VISIBLE


    }

    /**
     * Builds a new full-screen dialog on each call with a text field, a font grid, a colour grid,
     * an alignment toggle and a Done button. isEdit decides whether the field starts with
     * DEFAULT_TEXT and whether Done replaces the selected sticker or adds a new one.
     */
    protected fun showTextDialog(isEdit: Boolean) {
        dialog = Dialog(this)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.activity_text)
        dialog!!
            .getWindow()!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        inputmanager =
            this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Forces the soft keyboard open while the dialog is built; Done hides it again through the
        // same InputMethodManager.
        inputmanager!!.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

        // A TextView built in code; the font, colour and alignment handlers set it together with
        // the edit text.
        val txtEnteredText = TextView(this)

        edittext = dialog!!.findViewById(R.id.edittext)
        if (isEdit) {

            edittext!!.setText(DEFAULT_TEXT)
        }
        edittext!!.requestFocus()

        // The font and colour panels start hidden; the font, colour and keyboard buttons show at
        // most one of them at a time.
        lyfontlist = dialog!!.findViewById(R.id.lyfontlist)
        lyfontlist!!.visibility = View.GONE

        grid_font = dialog!!.findViewById(R.id.gvfontlist)
        grid_font.setAdapter(CardFontStyleAdapter(this, Style_arr))
        // Tapping a font loads the Style_arr entry at that position from assets into type, which
        // later stickers use, and previews it in the edit text.
        grid_font.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                type = Typeface.createFromAsset(
                    assets, Style_arr[position]
                )
                edittext!!.typeface = type
                txtEnteredText.typeface = type
            }

        lycolorlist = dialog!!.findViewById(R.id.lycolorlist)
        lycolorlist!!.visibility = View.GONE

        grid_color = dialog!!.findViewById(R.id.gvcolorlist)


        val colors = HSVColors()
        // Each cell is the adapter's default TextView, emptied, coloured with the palette entry
        // and forced to a columnWidth square, so with 80 the cells are 80 × 80 pixels.
        grid_color.setAdapter(
            object : ArrayAdapter<Int?>(
                applicationContext,
                android.R.layout.simple_list_item_1,
                colors as List<Int?>
            ) {
                override fun getView(i: Int, v: View?, viewGroup: ViewGroup): View {
                    val view: TextView = super.getView(i, v, viewGroup) as TextView
                    view.setBackgroundColor(colors.get(i))
                    view.text = ""
                    view.layoutParams = AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        AbsListView.LayoutParams.MATCH_PARENT
                    )
                    (view.layoutParams as AbsListView.LayoutParams).width = columnWidth
                    (view.layoutParams as AbsListView.LayoutParams).height = columnWidth
                    view.requestLayout()
                    return view
                }
            }
        )
        // getItemAtPosition returns the palette entry of the tapped cell; it becomes mPickedColor
        // for this and later stickers.
        grid_color.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                mPickedColor = parent.getItemAtPosition(position) as Int
                edittext!!.setTextColor(mPickedColor)
                txtEnteredText.setTextColor(mPickedColor)
            }


        img_keyboard = dialog!!.findViewById(R.id.iv_keyboard)
        img_keyboard!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val imm =
                    this@EmojiPreviewActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(edittext, InputMethodManager.SHOW_FORCED)

                lyfontlist!!.visibility = View.GONE
                lycolorlist!!.visibility = View.GONE
            }
        })

        img_fontstyle = dialog!!.findViewById(R.id.iv_fontstyle)
        img_fontstyle!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                lyfontlist!!.setVisibility(View.VISIBLE)
                lycolorlist!!.setVisibility(View.GONE)
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(edittext!!.windowToken, 0)
            }
        })

        img_ivcolor = dialog!!.findViewById(R.id.iv_color)
        img_ivcolor!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val imm =
                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(edittext!!.windowToken, 0)
                lycolorlist!!.visibility = View.VISIBLE
                lyfontlist!!.visibility = View.GONE
            }
        })

        iv_gravity = dialog!!.findViewById(R.id.iv_gravity)
        iv_gravity!!.setOnClickListener {
            // Cycles centre to right to left and back to centre, showing the icon for the
            // alignment just applied. Only the dialog's text fields change; stickers are still
            // built with centred alignment.
            if (grav_cnt == 0) {
                grav_cnt = 1
                iv_gravity!!.setImageDrawable(
                    resources.getDrawable(R.drawable.alignright)
                )
                edittext!!.gravity = Gravity.RIGHT
                txtEnteredText.gravity = Gravity.RIGHT
            } else if (grav_cnt == 1) {
                iv_gravity!!.setImageDrawable(
                    resources.getDrawable(R.drawable.alignleft)
                )
                edittext!!.gravity = Gravity.LEFT
                txtEnteredText.gravity = Gravity.LEFT
                grav_cnt = 2
            } else if (grav_cnt == 2) {
                grav_cnt = 0
                iv_gravity!!.setImageDrawable(
                    resources.getDrawable(R.drawable.aligncenter)
                )
                edittext!!.gravity = Gravity.CENTER
                txtEnteredText.gravity = Gravity.CENTER
            }
        }

        img_done = dialog!!.findViewById(R.id.iv_done)

        // Turns on the drawing cache of the txtEnteredText view from the dialog layout.
        dialog!!.findViewById<TextView>(R.id.txtEnteredText).isDrawingCacheEnabled = true

        img_done!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                inputmanager!!.hideSoftInputFromWindow(v!!.windowToken, 0)
                // Empty text shows a toast and returns with the dialog still open; otherwise the
                // sticker is added or replaced and the dialog is dismissed.
                DEFAULT_TEXT = edittext!!.text.toString()

                if (DEFAULT_TEXT.isEmpty()) {
                    Toast.makeText(this@EmojiPreviewActivity, "text empty", Toast.LENGTH_SHORT)
                        .show()
                    return
                } else {
                    if (isEdit) {
                        replaceTextSticker()
                    } else {
                        addTextSticker()
                    }
                    dialog!!.dismiss()
                }

            }
        })

        // The window size is set after show() so MATCH_PARENT replaces the size the dialog window
        // received when shown.
        dialog!!.show()
        val windowParams = WindowManager.LayoutParams()
        val window = dialog!!.window

        windowParams.copyFrom(window!!.attributes)

        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT

        window.attributes = windowParams

    }

    /**
     * Handles results from EraserActivity and the background pickers, then passes the result on to
     * super so fragments also receive it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == ERASE_IMAGE) {

                // A missing imagePath extra becomes the text null through toString, and that text
                // is stored as the mask path.
                val imgPath = data.getStringExtra("imagePath").toString()

                MyPreference.writeSharedPreferences("KEY_IMAGE_MASK_PATH", imgPath)
                // The new mask is feathered with the current smoothing progress, as in the initial
                // load, before it replaces the front layer.
                Glide.with(this).asBitmap()
                    .load(MyPreference.getAppPrefString("KEY_IMAGE_MASK_PATH"))
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            val smoothed =
                                smoothEdges(
                                    resource,
                                    seeksmoothing.getProgress()
                                )
                            findViewById<ImageView>(R.id.ivFrontPhoto).setImageBitmap(smoothed)
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                    })
            }
        }

        // Request 12451 decodes the picked content Uri into the companion bitmap and into
        // Constants.bitmap, which the blur slider blurs. decodeStream returns null for undecodable
        // data, which clears the background. change_back "YES" marks a custom background.
        if (requestCode == 12451 && resultCode == RESULT_OK) {
            // An OK result without data throws at selectedImage!!; only FileNotFoundException is
            // caught here.
            selectedImage = data?.data
            try {
                val imageStream: InputStream? = contentResolver.openInputStream(selectedImage!!)
                bitmap = BitmapFactory.decodeStream(imageStream)
                imageStream?.close()
                Constants.bitmap = bitmap
                imgbg.setImageBitmap(bitmap)
                change_back = "YES"
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
        } else if (requestCode == PICK_BACKGROUND_IMG && resultCode == RESULT_OK) {
            // Shows whatever Constants.bitmap holds and marks the background as custom, so the
            // blur slider blurs that bitmap.
            imgbg.setImageBitmap(Constants.bitmap)
            change_back = "YES"
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Request code for EraserActivity, matched in onActivityResult.
     */
    val ERASE_IMAGE = 2644
    /**
     * Starts EraserActivity or ShareActivity from the extras. getBooleanExtra defaults to true, so
     * an intent without the erase extra starts EraserActivity; the share branch runs only when the
     * erase extra is present and false.
     */
    var broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra(AppUtils.EmojiPreviewActivityErase, true)) {
                Log.e("broadcast6", "receive")
                startActivityForResult(
                    Intent(
                        this@EmojiPreviewActivity,
                        EraserActivity::class.java
                    ), ERASE_IMAGE
                )
            } else if (intent.getBooleanExtra(AppUtils.EmojiPreviewActivityShare, true)) {
                Log.e("broadcast6", "receive")
                startActivity(Intent(this@EmojiPreviewActivity, ShareActivity::class.java))
            }
        }
    }

    /**
     * Content Uri of the last background picked under request code 12451.
     */
    private var selectedImage: Uri? = null

    /**
     * Page 0 is MyImages and page 1 is Poster_UnsplashPhotoFragment. The count comes from
     * Constants.background_photo, which must list exactly these two pages; getItem refuses any
     * other position.
     */
    inner class ViewPagerAdapter(manager: FragmentManager?) :
        FragmentPagerAdapter(manager!!) {
        /**
         * Any position other than 0 or 1 throws, so background_photo must not list more than two
         * titles.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return MyImages.newInstance(position)

                1 -> return Poster_UnsplashPhotoFragment.newInstance(position)
            }
            throw IllegalArgumentException("No page at $position")
        }

        override fun getCount(): Int {
            return Constants.background_photo.size
        }

        /**
         * Titles are read by index from background_photo, so its order must match the pages in
         * getItem.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            when (position) {
                0 -> return Constants.background_photo[0]

                1 -> return Constants.background_photo[1]
            }
            return Constants.background_photo[position]
        }
    }
}
