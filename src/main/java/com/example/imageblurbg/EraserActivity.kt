/*
 * Hosts an editor where the user erases or restores parts of a photo over a preloaded mask, and
 * returns the path of the saved result. onCreate wires the toolbar and seek bars, then loads the
 * photo and then its mask through Glide. It fits both to the screen area between the top and
 * bottom bars, softens the mask edges when scaling changed it, and only then builds the HoverView
 * that does the editing. Until that view exists mHoverView is null, and the handlers that use it
 * skip those calls. Toolbar clicks go through onClick, which swaps icon states, shows the matching
 * option panel and switches the HoverView mode.
 */
package com.example.imageblurbg

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.example.eraser.selffie.view.HoverView
import com.example.others.MyPreference
import java.util.Arrays

/**
 * Serves as the one click listener for all toolbar buttons; onClick tells them apart by view id.
 */
class EraserActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var btn_back: ImageView
    /**
     * Display height of the photo and mask in pixels, fixed once both images load; with bmWidth it
     * sets the exact size of the bitmaps passed to HoverView.
     */
    var bmHeight = 0
    /**
     * Height divided by width of the loaded photo, compared with viewRatio to choose which side
     * fills the view area.
     */
    var bmRatio = 0.0
    var bmWidth = 0
    /**
     * Bottom bar height in pixels, 60 dp times mDensity, subtracted from the screen height to get
     * viewHeight.
     */
    var bottombarHeight = 0
    lateinit var colorButton: ImageView
    /**
     * Background choice from 0 to 2, advanced by the lin_color button modulo 3 through
     * setBackGroundColor.
     */
    var currentColor = 0
    var eraseButton: LinearLayout? = null
    var eraser_layout: LinearLayout? = null
    lateinit var img_erase: ImageView
    lateinit var img_magic: ImageView
    lateinit var img_smooth: ImageView
    lateinit var img_unerase: ImageView
    lateinit var img_zoom: ImageView
    var lay_magic_ic: LinearLayout? = null
    lateinit var lay_smooth: LinearLayout
    var lay_smooth_ic: LinearLayout? = null
    var lin_color: LinearLayout? = null
    lateinit var llSave: ImageView
    lateinit var magicWand_layout: RelativeLayout
    lateinit var magic_restore_button: LinearLayout
    lateinit var magic_seekbar: SeekBar
    /**
     * Photo from the first Glide load; the mask callback reads it, and that callback only starts
     * after this is assigned.
     */
    lateinit var mainImage: Bitmap
    lateinit var mainLayout: RelativeLayout
    /**
     * Screen density from the display metrics, used to turn the dp bar heights into pixels.
     */
    var mDensity = 0.0
    /**
     * Stays null until both bitmaps have loaded, which is why each use is guarded by a null check.
     */
    var mHoverView: HoverView? = null
    public var positionButton: LinearLayout? = null
    lateinit var redoButton: ImageView
    var rel_height = 0
    var rel_width = 0
    public lateinit var seekerasesize: SeekBar
    lateinit var seeksmoothing: SeekBar
    lateinit var top_frame: RelativeLayout
    lateinit var txtTitle: TextView
    lateinit var txt_color: TextView
    lateinit var undoButton: ImageView
    var unerase_sub_button: LinearLayout? = null
    /**
     * Height of the HoverView area: the screen height less actionBarHeight and bottombarHeight.
     */
    var viewHeight = 0
    /**
     * viewHeight divided by viewWidth, the shape of the area the photo must fit into.
     */
    var viewRatio = 0.0
    var viewWidth = 0
    /**
     * 110 dp in pixels, reserved above the editing area.
     */
    var actionBarHeight: Int = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.demo_eraser)
        // Runtime grants exist only from API 23, so older versions skip the request; the reply
        // arrives under request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf("android.permission.WRITE_EXTERNAL_STORAGE"), 1)
        }
        top_frame = findViewById(R.id.top_frame1)
        txtTitle = findViewById(R.id.txtTitle)
        undoButton = findViewById(R.id.undoButton)
        redoButton = findViewById(R.id.redoButton)
        lay_smooth_ic = findViewById(R.id.lay_smooth_ic)
        positionButton = findViewById(R.id.positionButton)
        colorButton = findViewById(R.id.colorButton)
        eraseButton = findViewById(R.id.eraseButton)
        unerase_sub_button = findViewById(R.id.unerase_sub_button)
        eraser_layout = findViewById(R.id.eraser_layout)
        this.lay_smooth = findViewById(R.id.lay_smooth)
        this.seeksmoothing = findViewById(R.id.seeksmoothing)
        this.llSave = findViewById(R.id.llSave)
        lay_magic_ic = findViewById(R.id.lay_magic_ic)
        lin_color = findViewById(R.id.lin_color)
        btn_back = findViewById(R.id.btn_back)
        this.seekerasesize = findViewById(R.id.seekerasesize)
        this.magic_seekbar = findViewById(R.id.magic_seekbar)
        this.mainLayout = findViewById(R.id.mainLayout)
        this.magicWand_layout = findViewById(R.id.magicWand_layout)
        this.img_zoom = findViewById(R.id.img_zoom)
        this.img_erase = findViewById(R.id.img_erase)
        this.img_unerase = findViewById(R.id.img_unerase)
        this.img_smooth = findViewById(R.id.img_smooth)
        this.img_magic = findViewById(R.id.img_magic)
        this.txt_color = findViewById(R.id.txt_color)
        this.magic_restore_button = findViewById(R.id.magic_restore_button)
        txtTitle.text = "Focus"
        undoButton.visibility = View.VISIBLE
        redoButton.visibility = View.VISIBLE
        llSave.visibility = View.VISIBLE
        // Every button shares this activity's onClick, where the view id picks the action.
        lay_smooth_ic!!.setOnClickListener(this)
        positionButton!!.setOnClickListener(this)
        eraseButton!!.setOnClickListener(this)
        unerase_sub_button!!.setOnClickListener(this)
        lay_magic_ic!!.setOnClickListener(this)
        llSave.setOnClickListener(this)
        undoButton.setOnClickListener(this)
        redoButton.setOnClickListener(this)
        btn_back.setOnClickListener(this)
        lin_color!!.setOnClickListener(this)
        magic_restore_button.setOnClickListener(this)
        seeksmoothing.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        // Each progress step goes straight to the HoverView as the erase offset, so the size
        // changes live while dragging.
        seekerasesize.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {
                if (mHoverView != null) {
                    mHoverView!!.setEraseOffset(i)
                    return
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        magic_seekbar.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, i: Int, z: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The threshold is applied and the magic erase rerun only when the finger lifts, so
            // one drag causes one recomputation instead of one per progress step; invalidateView
            // then redraws the result.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                if (mHoverView != null) {
                    mHoverView!!.setMagicThreshold(seekBar.progress)
                    if (mHoverView != null) {
                        if (mHoverView != null) {
                            mHoverView!!.magicEraseBitmap()
                            if (mHoverView != null) {
                                mHoverView!!.invalidateView()
                                return
                            } else
                                throw NullPointerException()
                        } else
                            throw NullPointerException()
                    } else
                        throw NullPointerException()
                }
            }
        })
        // The mask is requested only inside the photo callback, so mainImage is already set when
        // the mask callback reads it; both paths come from stored preferences with an empty
        // default.
        Glide.with(this).asBitmap().load(MyPreference.getAppPrefString("KEY_IMAGE_PATH", "")).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                mainImage = bitmap
                Glide.with(this@EraserActivity).asBitmap().load(MyPreference.getAppPrefString("KEY_IMAGE_MASK_PATH", "")).into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(maskImage: Bitmap, transition: Transition<in Bitmap>?) {
                        val bitmap = this@EraserActivity.mainImage
                        // Example: a 1080x2340 screen at density 3 gives actionBarHeight 330,
                        // bottombarHeight 180, viewHeight 2340 − 330 − 180 = 1830 and viewRatio
                        // about 1.69.
                        mDensity = resources.getDisplayMetrics().density.toDouble()
                        actionBarHeight = (110.0 * this@EraserActivity.mDensity).toInt()
                        bottombarHeight = (60.0 * this@EraserActivity.mDensity).toInt()
                        viewWidth = resources.getDisplayMetrics().widthPixels
                        viewHeight = resources.getDisplayMetrics().heightPixels - this@EraserActivity.actionBarHeight - this@EraserActivity.bottombarHeight
                        viewRatio = viewHeight.toDouble() / viewWidth.toDouble()
                        bmRatio = bitmap.height.toDouble() / bitmap.width.toDouble()
                        // A lower ratio means the photo is wider than the area, so its width fills
                        // viewWidth and its height follows; otherwise its height fills viewHeight.
                        // With the numbers above, a 4000x3000 photo has bmRatio 0.75, giving
                        // bmWidth 1080 and bmHeight 810.
                        if (this@EraserActivity.bmRatio < this@EraserActivity.viewRatio) {
                            bmWidth = this@EraserActivity.viewWidth
                            bmHeight = (viewWidth.toDouble() * (bitmap.height.toDouble() / bitmap.width.toDouble())).toInt()
                        } else {
                            bmHeight = this@EraserActivity.viewHeight
                            bmWidth = (viewHeight.toDouble() * (bitmap.width.toDouble() / bitmap.height.toDouble())).toInt()
                        }
                        // Photo and mask are scaled to the same size so their pixels line up
                        // inside HoverView; with filtering off, scaling uses nearest-neighbour
                        // sampling, which can leave stepped mask edges.
                        val scaledImage = Bitmap.createScaledBitmap(bitmap, this@EraserActivity.bmWidth, this@EraserActivity.bmHeight, false)
                        var scaledMask = Bitmap.createScaledBitmap(maskImage, this@EraserActivity.bmWidth, this@EraserActivity.bmHeight, false)
                        // compare is false when the size or any pixel differs, so smoothing runs
                        // whenever scaling changed the mask and is skipped when the mask already
                        // had the target size and content.
                        if (!compare(scaledMask, maskImage)) {
                            scaledMask = smoothEdges(scaledMask, 5)!!
                        }
                        // HoverView gets the scaled bitmaps together with the size it is laid out
                        // at just below.
                        mHoverView = HoverView(this@EraserActivity, scaledImage, this@EraserActivity.bmWidth, this@EraserActivity.bmHeight, this@EraserActivity.viewWidth, this@EraserActivity.viewHeight, scaledMask)
                        if (mHoverView != null) {
                            // Starting erase offset, set here in code and separate from the
                            // position the seekerasesize bar shows.
                            mHoverView!!.setEraseOffset(60)
                            if (mHoverView != null) {
                                mHoverView!!.layoutParams = ViewGroup.LayoutParams(this@EraserActivity.viewWidth, this@EraserActivity.viewHeight)
                            }
                            mainLayout.addView(this@EraserActivity.mHoverView)
                            // This selects magic mode as the starting tool. It has to run after
                            // mHoverView is assigned, so that the magic mode reaches the view.
                            lay_magic_ic!!.performClick()
                            return
                        }
                        throw NullPointerException()
                    }

                    override fun onLoadCleared(drawable: Drawable?) {}
                })
            }

            override fun onLoadCleared(drawable: Drawable?) {}
        })
        // Runs once: the listener removes itself on the first layout pass, when top_frame has a
        // measured size, and then gives mainLayout that size aligned to the parent's bottom.
        top_frame.getViewTreeObserver().addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Before API 16 the removal method had the older name
                // removeGlobalOnLayoutListener; both branches remove this same listener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    top_frame.getViewTreeObserver().removeGlobalOnLayoutListener(this)
                } else {
                    top_frame.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                }
                val layoutParams = RelativeLayout.LayoutParams(top_frame.width, top_frame.height)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                mainLayout.layoutParams = layoutParams
            }
        })
        Log.e("erase_height_width", "" + this.rel_height + "   " + this.rel_width)
    }

    /**
     * The back key never closes the editor directly; it always asks for confirmation first.
     */
    override fun onBackPressed() {
        backdialog()
    }

    /**
     * Returns two soft copies of the alpha channel: index 0 shrunk toward the centre and index 1
     * enlarged and cropped. extractAlpha keeps only transparency, and the blur feathers its edge
     * before either copy is resized.
     */
    fun blurredAlphaMasks(bitmap: Bitmap?, radius: Int): Array<Bitmap> {
        val createBitmap = Bitmap.createBitmap(bitmap!!.width, bitmap.height, bitmap.config)
        val extractAlpha = bitmap.extractAlpha()
        val canvas = Canvas()
        canvas.setBitmap(createBitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        // The blur radius also sets how far the shrink and the enlargement move the edge.
        paint.maskFilter = BlurMaskFilter(radius.toFloat(), BlurMaskFilter.Blur.NORMAL)
        canvas.drawBitmap(extractAlpha, 0.0f, 0.0f, paint)
        // smoothEdges depends on this order, reading masks[1] in its first pass and masks[0] in
        // its second.
        return arrayOf<Bitmap>(shrinkCentered(createBitmap, radius), enlargeCropped(createBitmap, radius))
    }

    /**
     * Enlarges the content by 2 × radius and crops it back to the original frame. With 100x100 and
     * radius 5 it is scaled to 110x110 and drawn at (-5,-5), which cuts 5 px from each side.
     */
    fun enlargeCropped(bitmap: Bitmap?, radius: Int): Bitmap {
        val createBitmap = Bitmap.createBitmap(bitmap!!.width, bitmap.height, bitmap.config)
        // Scaling here uses filtering, so the enlarged blur stays smooth instead of blocky.
        val createScaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width + (radius * 2), bitmap.height + (radius * 2), true)
        val canvas = Canvas()
        canvas.setBitmap(createBitmap)
        canvas.drawBitmap(createScaledBitmap, (-radius).toFloat(), (-radius).toFloat(), null)
        return createBitmap
    }

    /**
     * Shrinks the content by 2 × radius and centres it in the original frame. With 100x100 and
     * radius 5 it is scaled to 90x90 and drawn at (5,5). Width and height must each exceed
     * 2 × radius, or
     * createScaledBitmap gets a non-positive size and throws IllegalArgumentException.
     */
    fun shrinkCentered(bitmap: Bitmap?, radius: Int): Bitmap {
        val createBitmap = Bitmap.createBitmap(bitmap!!.width, bitmap.height, bitmap.config)
        // With smoothEdges' radius 5 this needs a mask wider and taller than 10 pixels.
        val createScaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width - (radius * 2), bitmap.height - (radius * 2), true)
        val canvas = Canvas()
        canvas.setBitmap(createBitmap)
        canvas.drawBitmap(createScaledBitmap, radius.toFloat(), radius.toFloat(), null)
        return createBitmap
    }

    // Softens the mask edges by clipping it against a blurred, shrunk copy of its alpha.
    fun smoothEdges(bitmap: Bitmap?, radius: Int): Bitmap? {
        val createBitmap = Bitmap.createBitmap(bitmap!!.width, bitmap.height, bitmap.config)
        // Same-size copy of the mask that the first pass draws as the source.
        val createScaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.width, bitmap.height, false)
        val masks = blurredAlphaMasks(bitmap, radius)
        val canvas = Canvas()
        canvas.setBitmap(createBitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        // First pass: the enlarged blur is the destination, and SRC_IN keeps the mask's colour
        // while multiplying its alpha by the blur's alpha, which is near full inside the shape and
        // falls off around its edge.
        canvas.drawBitmap(masks[1], 0.0f, 0.0f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(createScaledBitmap, 0.0f, 0.0f, paint)
        val finalBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config)
        val finalCanvas = Canvas()
        finalCanvas.setBitmap(finalBitmap)
        val finalPaint = Paint()
        finalPaint.isAntiAlias = true
        // Second pass repeats this with the shrunk blur, whose falloff lies further inward, so the
        // final alpha is the mask's alpha times both blur alphas and the edge fades over several
        // pixels instead of ending in a hard step.
        finalCanvas.drawBitmap(masks[0], 0.0f, 0.0f, finalPaint)
        finalPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        finalCanvas.drawBitmap(createBitmap, 0.0f, 0.0f, finalPaint)
        // The two intermediate blurs are recycled here because only finalBitmap is returned.
        masks[0].recycle()
        masks[1].recycle()
        return finalBitmap
    }

    /**
     * Setting progress in code calls only the empty onProgressChanged, not onStopTrackingTouch, so
     * the magic erase is not rerun here; only the stored threshold goes back to 0.
     */
    fun resetSeekBar() {
        this.magic_seekbar.progress = 0
        val hoverView = this.mHoverView
        if (hoverView != null) {
            hoverView.setMagicThreshold(0)
        }
    }

    /**
     * Each label names the choice the next tap selects: 0 shows the bg drawable labelled White, 1
     * shows white labelled Black, 2 shows black labelled Transparent. Any other value changes only
     * currentColor.
     */
    fun setBackGroundColor(i: Int) {
        if (i == 0) {
            this.mainLayout.setBackgroundResource(R.drawable.bg)
            this.colorButton.setBackgroundResource(R.drawable.white_drawable)
            this.txt_color.text = "White"
        } else if (i == 1) {
            this.mainLayout.setBackgroundColor(Color.WHITE)
            this.colorButton.setBackgroundResource(R.drawable.black_drawable)
            this.txt_color.text = "Black"
        } else if (i == 2) {
            this.mainLayout.setBackgroundColor(Color.BLACK)
            this.colorButton.setBackgroundResource(R.drawable.transparent_drawable)
            this.txt_color.text = "Transparent"
        }
        this.currentColor = i
    }

    /**
     * Without a hover view (the images not loaded yet, or not at all) the button is left as it is.
     */
    fun updateUndoButton() {
        if (mHoverView != null) {
            if (!mHoverView!!.checkUndoEnable()) {
                undoButton!!.isEnabled = false
                undoButton!!.alpha = 0.3f
                return
            }
            undoButton!!.isEnabled = true
            undoButton!!.alpha = 1.0f
            return
        }
    }

    /**
     * Works like updateUndoButton: a disabled redo button is dimmed to 30% alpha, and nothing
     * changes while mHoverView is null.
     */
    fun updateRedoButton() {
        if (mHoverView != null) {
            if (!mHoverView!!.checkRedoEnable()) {
                redoButton!!.isEnabled = false
                redoButton!!.alpha = 0.3f
                return
            }
            redoButton!!.isEnabled = true
            redoButton!!.alpha = 1.0f
            return
        }
    }

    /**
     * Undo and redo availability is refreshed before any action, so the buttons reflect edits made
     * on the HoverView since the last click; the undo and redo branches refresh again after they
     * act.
     */
    override fun onClick(view: View) {
        updateUndoButton()
        updateRedoButton()
        when (view.id) {
            R.id.btn_back -> {
                onBackPressed()
            }
            // The tool branches share one pattern: only their own icon shows as pressed, only
            // their option panel is visible, and the HoverView mode is switched when the view
            // exists.
            R.id.eraseButton -> {
                img_zoom.setImageDrawable(resources.getDrawable(R.drawable.ic_zoom_normal))
                img_erase.setImageDrawable(resources.getDrawable(R.drawable.ic_erase_press))
                img_unerase.setImageDrawable(resources.getDrawable(R.drawable.ic_unerase_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))
                img_magic.setImageDrawable(resources.getDrawable(R.drawable.ic_magic))
                eraser_layout!!.visibility = View.VISIBLE
                magicWand_layout.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                if (mHoverView != null) {
                    mHoverView!!.switchMode(HoverView.ERASE_MODE)
                }
            }
            // The path returned by HoverView.save goes back as extra imagePath with RESULT_OK;
            // before the view exists the extra is null.
            R.id.llSave -> {
                val intent = Intent()
                if (mHoverView != null) {
                    intent.putExtra("imagePath", mHoverView!!.save())
                } else
                    intent.putExtra("imagePath", null as String?)
                this@EraserActivity.setResult(RESULT_OK, intent)
                finish()
            }
            R.id.lay_magic_ic -> {
                img_zoom.setImageDrawable(resources.getDrawable(R.drawable.ic_zoom_normal))
                img_erase.setImageDrawable(resources.getDrawable(R.drawable.ic_erase_normal))
                img_unerase.setImageDrawable(resources.getDrawable(R.drawable.ic_unerase_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))
                img_magic.setImageDrawable(resources.getDrawable(R.drawable.ic_magic_press))
                if (mHoverView != null) {
                    mHoverView!!.switchMode(HoverView.MAGIC_MODE)
                }
                magicWand_layout.visibility = View.VISIBLE
                eraser_layout!!.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                // Every entry into magic mode starts again from threshold 0.
                resetSeekBar()
            }
            R.id.lay_smooth_ic -> {
                img_zoom.setImageDrawable(resources.getDrawable(R.drawable.ic_zoom_normal))
                img_erase.setImageDrawable(resources.getDrawable(R.drawable.ic_erase_normal))
                img_unerase.setImageDrawable(resources.getDrawable(R.drawable.ic_unerase_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_press))
                img_magic.setImageDrawable(resources.getDrawable(R.drawable.ic_magic))
                Toast.makeText(this@EraserActivity, "clicked", Toast.LENGTH_LONG).show()
                lay_smooth.visibility = View.VISIBLE
                magicWand_layout.visibility = View.GONE
                eraser_layout!!.visibility = View.GONE
            }
            // Cycles 0, 1, 2 and back: from 2, (2 + 1) % 3 gives 0.
            R.id.lin_color -> setBackGroundColor((this.currentColor + 1) % 3)
            // Leaves the magic icons and panel as they are, switches the view to restore mode,
            // runs the restore and resets the threshold to 0.
            R.id.magic_restore_button -> {
                if (mHoverView != null) {
                    mHoverView!!.switchMode(HoverView.MAGIC_MODE_RESTORE)
                }
                mHoverView?.magicRestoreBitmap()
                resetSeekBar()
            }
            R.id.positionButton -> {
                // Position mode hides every option panel, since moving the image has no settings
                // here.
                img_zoom.setImageDrawable(resources.getDrawable(R.drawable.ic_zoom_press))
                img_erase.setImageDrawable(resources.getDrawable(R.drawable.ic_erase_normal))
                img_unerase.setImageDrawable(resources.getDrawable(R.drawable.ic_unerase_normal))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))
                img_magic.setImageDrawable(resources.getDrawable(R.drawable.ic_magic))
                if (mHoverView != null) {
                    mHoverView!!.switchMode(HoverView.MOVING_MODE)
                }
                magicWand_layout.visibility = View.GONE
                eraser_layout!!.visibility = View.GONE
                lay_smooth.visibility = View.GONE
            }
            // Option panels are hidden before the redo so that none stays open over the changed
            // image.
            R.id.redoButton -> {
                eraser_layout!!.visibility = View.GONE
                magicWand_layout.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                if (mHoverView != null) {
                    mHoverView!!.redo()
                }
                updateUndoButton()
                updateRedoButton()
            }
            R.id.undoButton -> {
                eraser_layout!!.visibility = View.GONE
                magicWand_layout.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                if (mHoverView != null) {
                    mHoverView!!.undo()
                }
                // Applies the same rule as updateUndoButton, written inline, and then refreshes
                // redo, since an undo can make redo available.
                if (mHoverView != null) {
                    if (!mHoverView!!.checkUndoEnable()) {
                        undoButton!!.isEnabled = false
                        undoButton!!.alpha = 0.3f
                    } else {
                        undoButton!!.isEnabled = true
                        undoButton!!.alpha = 1.0f
                    }
                    updateRedoButton()
                    return
                }
            }
            R.id.unerase_sub_button -> {
                img_zoom.setImageDrawable(resources.getDrawable(R.drawable.ic_zoom_normal))
                img_erase.setImageDrawable(resources.getDrawable(R.drawable.ic_erase_normal))
                img_unerase.setImageDrawable(resources.getDrawable(R.drawable.ic_unerase_press))
                img_smooth.setImageDrawable(resources.getDrawable(R.drawable.ic_smooth_normal))
                img_magic.setImageDrawable(resources.getDrawable(R.drawable.ic_magic))
                eraser_layout!!.visibility = View.VISIBLE
                magicWand_layout.visibility = View.GONE
                lay_smooth.visibility = View.GONE
                if (mHoverView != null) {
                    mHoverView!!.switchMode(HoverView.UNERASE_MODE)
                }
            }
        }
    }

    /**
     * Ok closes the editor without setting a result, so the caller gets the default
     * RESULT_CANCELED; Cancel only dismisses the dialog.
     */
    fun backdialog() {
        val listener = object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                if (i == DialogInterface.BUTTON_NEUTRAL) {
                    dialogInterface.dismiss()
                } else if (i == DialogInterface.BUTTON_POSITIVE) {
                    dialogInterface.dismiss()
                    this@EraserActivity.finish()
                }
            }
        }
        AlertDialog.Builder(this).setMessage("Discard editing?").setPositiveButton("Ok", listener).setTitle("").setNeutralButton("Cancel", listener).show()
    }

    companion object {
        /**
         * True only when both bitmaps have the same size and every ARGB pixel matches; a size
         * mismatch returns false before any pixels are read. Each array holds width × height ints,
         * so a 1080x810 pair needs 874,800 entries per bitmap.
         */
        private fun compare(bitmap: Bitmap?, bitmap2: Bitmap?): Boolean {
            if (bitmap!!.width != bitmap2!!.width || bitmap.height != bitmap2.height) {
                return false
            }
            val pixels = IntArray(bitmap.width * bitmap.height)
            val pixels2 = IntArray(bitmap2.width * bitmap2.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            bitmap2.getPixels(pixels2, 0, bitmap2.width, 0, 0, bitmap2.width, bitmap2.height)
            return Arrays.equals(pixels, pixels2)
        }
    }
}
