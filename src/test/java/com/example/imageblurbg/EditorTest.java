/*
 * Robolectric tests that drive EmojiPreviewActivity as it opens after the cut-out step. They cover
 * the background blur, smoothing, gallery backgrounds, effects, bokeh and overlays, adjust, text
 * and picture stickers, back navigation, saving, trimming and the round trip through the eraser.
 * open() writes a cut-out of the test photo once per test, puts the photo and mask paths in
 * preferences, builds the activity and waits for both layers. The helpers read the layers through
 * EmojiPreviewActivity's static image views. Static state lives on between tests, so the @Before
 * method pauses the choreographer, rebuilds Glide and resets change_back and Constants.bitmap
 * before each test.
 */
package com.example.imageblurbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCacheAdapter;
import com.example.imageblurbg.AdsModel.AppUtils;
import com.example.imageblurbg.EditingPackage.Glob;
import com.example.imageblurbg.UnplashPkg.Constants;
import com.example.imageblurbg.host.StandIns;
import com.example.imageblurbg.utils.Utils;
import com.example.others.MyPreference;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The editor as it opens after a cut-out: family_01.png (120x160, #00838F, person #FFEB3B at x 30..89, y 40..119). */
public class EditorTest extends AppTestBase {

    /**
     * The opaque form of the photo's background colour; any pixel left of the person that differs
     * from it has been reached by the blur.
     */
    private static final int BACKGROUND = 0xFF00838F;

    /**
     * photo and cutOut are filled by the first open() of a test and reused when the same test
     * opens the editor again.
     */
    private File photo;
    private File cutOut;
    /**
     * The latest editor built; the layer helpers below do not depend on it, because they read
     * static views.
     */
    private EmojiPreviewActivity editor;

    @Before
    public void freshEditorState() {
        // The editor's layout listeners ask for a new layout on every pass: frames run only as waitUntil() steps the clock.
        ShadowChoreographer.setPaused(true);
        // Glide's disk cache keeps a photo as JPEG: the pixel checks need each reload decoded from its file.
        Glide.tearDown();
        Glide.init(RuntimeEnvironment.getApplication(), new GlideBuilder().setDiskCache(new DiskCacheAdapter.Factory()));
        // These statics outlive each activity and each test: "NO" means no gallery background is
        // chosen, and a null Constants.bitmap means no gallery picture is picked yet.
        EmojiPreviewActivity.change_back = "NO";
        Constants.bitmap = null;
    }

    /**
     * Turns the photo into a cut-out (the person kept, everything else transparent) and opens the
     * editor with nextAct as the "next_act" extra. Tests pass "noerror", which keeps the cut-out
     * as the mask, and "witherror", after which the mask preference holds the photo's own path.
     */
    private void open(String nextAct) throws Exception {
        if (cutOut == null) {
            photo = new File(pictures, "Family/family_01.png");
            // The decoded bitmap is copied as mutable ARGB_8888 because setPixel needs a mutable
            // bitmap.
            Bitmap cut = BitmapFactory.decodeFile(photo.getPath()).copy(Bitmap.Config.ARGB_8888, true);
            // The photo has no transparency, so alpha is switched on for the cleared pixels to be
            // written as transparent in the PNG.
            cut.setHasAlpha(true);
            for (int y = 0; y < 160; y++) {
                for (int x = 0; x < 120; x++) {
                    // Keeps only the rectangle x 30..89, y 40..119. On row 80, for example, x
                    // 0..29 and 90..119 become 0 (transparent) and x 30..89 keep the person's
                    // yellow.
                    if (x < 30 || x >= 90 || y < 40 || y >= 120) cut.setPixel(x, y, 0);
                }
            }
            cutOut = tmp.newFile("cutout.png");
            try (FileOutputStream out = new FileOutputStream(cutOut)) {
                cut.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The editor finds its photo and its cut-out through these two preferences, so they must
        // be written before the activity is built.
        MyPreference.Companion.writeSharedPreferences(MyPreference.KEY_IMAGE_PATH, photo.getPath());
        MyPreference.Companion.writeSharedPreferences(MyPreference.KEY_IMAGE_MASK_PATH, cutOut.getPath());
        Intent intent = new Intent().putExtra("next_act", nextAct);
        editor = Robolectric.buildActivity(EmojiPreviewActivity.class, intent).setup().get();
        // setup() returns before the pictures load, so the test waits until both layers hold
        // bitmaps.
        waitUntil("the photo and its cut-out", () -> front() != null && back() != null);
    }

    /**
     * Returns null for an empty layer or for a drawable that is not a bitmap, so waits can poll it
     * without failing.
     */
    private static Bitmap bitmapOf(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * The layers are static fields, so this reads the layer of whichever editor was created last.
     */
    private static Bitmap back() {
        return bitmapOf(EmojiPreviewActivity.imgbg);
    }

    private static Bitmap front() {
        return bitmapOf(EmojiPreviewActivity.imgfrontphoto);
    }

    private void click(int id) {
        assertTrue(editor.findViewById(id).performClick());
    }

    private boolean shown(int id) {
        return editor.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Waits until the row at this position is bound by the list's current adapter. After a set
     * changes, a holder from the old adapter can still occupy the position, and clicking it would
     * act on the old set.
     */
    private static void tapRow(RecyclerView list, int position, int viewId) throws InterruptedException {
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).getBindingAdapter() == list.getAdapter());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId).performClick();
    }

    /**
     * Reads StickerView's private sticker list by reflection; tests call this again after each
     * action rather than keeping the result.
     */
    private static List<?> stickers() {
        return ReflectionHelpers.getField(EmojiPreviewActivity.stickerView, "stickers");
    }

    /**
     * Returns an empty string when the key was never written.
     */
    private static String pref(String key) {
        return MyPreference.Companion.getAppPrefString(key, "");
    }

    /** How many background pixels left of the person, on its middle row, the blur has touched. */
    private static int blurredEdge() {
        int touched = 0;
        // Row 80 is the person's middle row (rows 40..119).
        for (int x = 0; x < 30; x++) {
            if (back().getPixel(x, 80) != BACKGROUND) touched++;
        }
        return touched;
    }

    /**
     * The blur replaces the layer's bitmap after the progress changes, so the old instance is kept
     * and the wait ends on a different one.
     */
    private static void slide(SeekBar slider, int progress) throws InterruptedException {
        Bitmap before = back();
        slider.setProgress(progress);
        // Comparing by reference rather than by pixels makes the wait end as soon as any new
        // bitmap is shown.
        waitUntil("the background blurred again", () -> back() != null && back() != before);
    }

    @Test
    public void blurSliderBlursTheBackgroundFromOneTo24() throws Exception {
        open("noerror");
        SeekBar slider = editor.findViewById(R.id.seekbarBlur);
        assertTrue(shown(R.id.llBlurSeekBar));
        // Progress 0..23 gives 24 steps: radius 1 at progress 0 up to radius 24 at progress 23.
        assertEquals(23, slider.getMax());
        // Two box passes of radius r spread the person's edge 2r pixels into the background.
        assertEquals(10, blurredEdge());
        slide(slider, 0);
        // At progress 0 the radius is 1, so the spread is 2 × 1 = 2 pixels.
        assertEquals(2, blurredEdge());
        // The person is 60 pixels wide, so at radius 1 its centre at x 60 keeps the pure yellow.
        assertEquals(0xFFFFEB3B, back().getPixel(60, 80));
        slide(slider, 23);
        // Radius 24 would spread 48 pixels, but only the 30 pixels left of the person can be
        // counted, so all of them are touched.
        assertEquals(30, blurredEdge());
    }

    @Test
    public void smoothingRedrawsTheCutOutFromItsMask() throws Exception {
        open("noerror");
        // With "noerror" the mask preference still points at the cut-out that open() wrote.
        assertEquals(cutOut.getPath(), pref(MyPreference.KEY_IMAGE_MASK_PATH));
        click(R.id.llSmooth);
        assertTrue(shown(R.id.lay_smooth));
        assertFalse(shown(R.id.llBlurSeekBar));
        // The smoothing panel loads its source mask in the background, and the slider has nothing
        // to redraw from until original_btmp is set.
        waitUntil("the mask", () -> ReflectionHelpers.getField(editor, "original_btmp") != null);
        SeekBar smoothing = editor.findViewById(R.id.seeksmoothing);
        Bitmap before = front();
        // The redraw happens within setProgress, so the new front layer can be read without
        // waiting.
        smoothing.setProgress(6);
        Bitmap smoothed = front();
        assertNotSame(before, smoothed);
        assertEquals(before.getWidth(), smoothed.getWidth());
        // Going back to 0 does not redraw; the layer keeps the smoothed instance.
        smoothing.setProgress(0);
        assertSame(smoothed, front());
    }

    @Test
    public void toolsOpenWhileTheCutOutIsNotThere() throws Exception {
        MyPreference.Companion.writeSharedPreferences(MyPreference.KEY_IMAGE_PATH, new File(pictures, "Family/family_01.png").getPath());
        // The mask points at a file that does not exist, so only the photo layer can load.
        MyPreference.Companion.writeSharedPreferences(MyPreference.KEY_IMAGE_MASK_PATH, new File(pictures, "gone.png").getPath());
        Intent intent = new Intent().putExtra("next_act", "noerror");
        ActivityController<EmojiPreviewActivity> controller =
                Robolectric.buildActivity(EmojiPreviewActivity.class, intent).setup();
        editor = controller.get();
        waitUntil("the photo", () -> back() != null);
        click(R.id.background);
        assertTrue(shown(R.id.rel_bg));
        // The background tool opens even though the front layer stayed empty.
        assertNull(front());

        // Once closed, the editor no longer answers the Focus event.
        controller.pause().stop().destroy();
        // The Focus event is a broadcast whose action is the package name plus this suffix, with a
        // boolean extra under AppUtils.EmojiPreviewActivityErase.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(editor.getPackageName() + ".EmojiPreviewActivityErase_event")
                .putExtra(AppUtils.EmojiPreviewActivityErase, true));
        // Delivers the broadcast on the main looper before checking that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStarted(editor));
    }

    @Test
    public void galleryBackgroundsAndDefaultReplaceTheBackground() throws Exception {
        // A picture of the user's own in the public Pictures folder, next to a text file that is
        // not an image.
        File own = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "own.png");
        StandIns.writePicture(own, 120, 160, 0x2E7D32, 0xE53935);
        java.nio.file.Files.write(new File(own.getParentFile(), "notes.txt").toPath(), new byte[]{'n'});
        // With invalid image data refused, decoding notes.txt fails instead of giving a bitmap, so
        // the gallery can leave it out.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        open("noerror");
        click(R.id.background);
        assertTrue(shown(R.id.rel_bg));
        assertFalse(shown(R.id.llBlurSeekBar));
        // The gallery is the grid of the first page's fragment.
        waitUntil("the gallery", () -> !editor.getSupportFragmentManager().getFragments().isEmpty());
        RecyclerView gallery = (RecyclerView) editor.getSupportFragmentManager().getFragments().get(0).getView();
        // The one item beyond Glob.bgImage is own.png, the only picture in the folder; notes.txt
        // adds none.
        assertEquals(Glob.bgImage.length + 1, gallery.getAdapter().getItemCount());

        // Position 1 is a built-in picture: choosing it marks the background as changed and shows
        // it blurred at the picked picture's width.
        tapRow(gallery, 1, R.id.thumbnail_image);
        assertEquals("YES", EmojiPreviewActivity.change_back);
        Bitmap blurred = back();
        assertEquals(Constants.bitmap.getWidth(), blurred.getWidth());
        ((SeekBar) editor.findViewById(R.id.seekbarBlur)).setProgress(0);
        // Moving the blur slider blurs the chosen picture again into a new bitmap.
        assertNotSame(blurred, back());

        // The last position holds own.png.
        tapRow(gallery, Glob.bgImage.length, R.id.thumbnail_image);
        // The centre (60, 80) and the corner (5, 5) show own.png's two colours.
        assertEquals(0xFFE53935, back().getPixel(60, 80));
        assertEquals(0xFF2E7D32, back().getPixel(5, 5));
        Bitmap shown = back();
        assertTrue(own.delete()); // gone since the list was made: the background stays
        // own.png is deleted while it is still listed: the tap only shows the toast, and the layer
        // keeps the same bitmap instance.
        tapRow(gallery, Glob.bgImage.length, R.id.thumbnail_image);
        assertEquals("image downloading progress.", ShadowToast.getTextOfLatestToast());
        assertSame(shown, back());

        // Position 0 removes the background layer and resets change_back.
        tapRow(gallery, 0, R.id.thumbnail_image);
        assertNull(back());
        assertEquals("NO", EmojiPreviewActivity.change_back);

        View byDefault = editor.findViewById(R.id.check_default);
        // check_default switches between the photo's own background and none: the first click
        // reloads the photo (yellow person, original corner colour), and the second empties the
        // layer again.
        byDefault.performClick();
        waitUntil("the photo again", () -> back() != null);
        assertEquals(0xFFFFEB3B, back().getPixel(60, 80));
        assertEquals(BACKGROUND, back().getPixel(5, 5));
        byDefault.performClick();
        assertNull(back());
    }

    /**
     * Renders a ColorMatrixColorFilter's 4×5 matrix as text so that filters can be compared by
     * value. The view must already carry that kind of filter.
     */
    private static String filterOf(ImageView view) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) view.getColorFilter()).getColorMatrix(matrix);
        return Arrays.toString(matrix.getArray());
    }

    @Test
    public void everyEffectFiltersBothLayersAsItsThumbnailShows() throws Exception {
        open("noerror");
        click(R.id.effect);
        assertTrue(shown(R.id.HL_Effact));
        LinearLayout strip = editor.findViewById(R.id.effectViewLayout);
        Set<String> effects = new HashSet<>();
        // The strip's children 1..22 are the effect thumbnails, and child 0 removes the effect.
        for (int i = 1; i <= 22; i++) {
            ImageView thumbnail = (ImageView) strip.getChildAt(i);
            thumbnail.performClick();
            // Each thumbnail carries its own effect, and choosing it puts an equal matrix on both
            // layers.
            String filter = filterOf(thumbnail);
            assertEquals(filter, filterOf(EmojiPreviewActivity.imgbg));
            assertEquals(filter, filterOf(EmojiPreviewActivity.imgfrontphoto));
            // Collecting the matrices in a set proves that the 22 effects are all different.
            assertTrue("effect " + i + " repeats another", effects.add(filter));
        }
        // Child 0 removes the filter from both layers.
        strip.getChildAt(0).performClick();
        assertNull(EmojiPreviewActivity.imgbg.getColorFilter());
        assertNull(EmojiPreviewActivity.imgfrontphoto.getColorFilter());
    }

    @Test
    public void bokehSetsAndOverlaysShowOverThePictureWithTheirOpacity() throws Exception {
        open("noerror");
        click(R.id.ll_bokeh);
        assertTrue(shown(R.id.lin_bokeh) && shown(R.id.bokeh_bg) && shown(R.id.lay_Opacity));
        RecyclerView bokeh = editor.findViewById(R.id.my_recycler_bokeh);
        ImageView overlay = EmojiPreviewActivity.ss_overlay;
        // sets and folders run in the same order; each set button switches the list to
        // "bokeh/<folder>/".
        int[] sets = {R.id.ll_Default, R.id.ll_Feather, R.id.ll_Heart, R.id.ll_Light, R.id.ll_Snow};
        String[] folders = {"Default", "Feather", "Heart", "Light", "Snow"};
        for (int i = 0; i < sets.length; i++) {
            click(sets[i]);
            assertEquals("bokeh/" + folders[i] + "/", editor.getFoldername());
            Bitmap before = bitmapOf(overlay);
            // Row 1 is the set's first picture and row 0 removes the overlay.
            tapRow(bokeh, 1, R.id.rootview);
            assertNotSame(before, bitmapOf(overlay));
            // The chosen picture is scaled to the overlay view's height.
            assertEquals(overlay.getHeight(), bitmapOf(overlay).getHeight());
        }
        click(R.id.ll_Default);
        tapRow(bokeh, 1, R.id.rootview);
        Bitmap chosen = bitmapOf(overlay);
        // Opening another set without picking from it keeps the earlier overlay picture.
        click(R.id.ll_Feather); // opened, nothing picked in it
        // Waits until the Feather list is bound, so the opacity check runs after the list has been
        // replaced.
        waitUntil("the Feather set", () -> bokeh.findViewHolderForAdapterPosition(1) != null
                && bokeh.findViewHolderForAdapterPosition(1).getBindingAdapter() == bokeh.getAdapter());
        ((SeekBar) editor.findViewById(R.id.seekopacity)).setProgress(100);
        // Opacity progress becomes the overlay's image alpha directly: 100 of 255.
        assertEquals(100, overlay.getImageAlpha());
        assertSame(chosen, bitmapOf(overlay));
        tapRow(bokeh, 0, R.id.rootview);
        assertNull(bitmapOf(overlay));
        // Removing the overlay hides the opacity controls as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.lay_Opacity).getVisibility());

        // The overlay tool shows its own list and the opacity controls and closes the bokeh list.
        click(R.id.ll_overlay);
        assertTrue(shown(R.id.overlay_bg) && shown(R.id.lay_Opacity));
        assertFalse(shown(R.id.lin_bokeh));
        tapRow(editor.findViewById(R.id.my_recycler_overlay), 1, R.id.rootview);
        // Overlay pictures are scaled to the view's width.
        assertEquals(overlay.getWidth(), bitmapOf(overlay).getWidth());
    }

    @Test
    public void adjustStartsNeutralAndKeepsItsValuesForTheNextEditor() throws Exception {
        open("noerror");
        Bitmap cutOutShown = front();
        click(R.id.ll_adjust);
        assertTrue(shown(R.id.lin_adjust));
        SeekBar brightness = editor.findViewById(R.id.seekbar_brightness);
        SeekBar contrast = editor.findViewById(R.id.contrastr_brightness);
        // Brightness adds progress - 127, contrast scales by (progress + 64) / 128: both start at no change.
        assertEquals(127, brightness.getProgress());
        assertEquals(64, contrast.getProgress());
        // Neutral values leave the cut-out untouched, so the layer keeps the same bitmap.
        assertSame(cutOutShown, front());
        try {
            // Each adjust change redraws the cut-out into a new bitmap.
            brightness.setProgress(200);
            Bitmap brighter = front();
            assertNotSame(cutOutShown, brighter);
            contrast.setProgress(100);
            assertNotSame(brighter, front());

            // A second editor in the same test reuses the cut-out file and shows the slider values
            // kept by Utils.
            open("noerror");
            click(R.id.ll_adjust);
            assertEquals(200, ((SeekBar) editor.findViewById(R.id.seekbar_brightness)).getProgress());
            assertEquals(100, ((SeekBar) editor.findViewById(R.id.contrastr_brightness)).getProgress());
        } finally {
            // Utils keeps these values beyond the editor's life, so they are put back to neutral
            // to keep them out of later tests.
            new Utils().setBrightness(127);
            new Utils().setcontrast(64);
        }
    }

    /**
     * Down and up 40 ms apart at one point; two such taps 100 ms apart make the double tap the
     * sticker view answers.
     */
    private static void tap(View view, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Puts the text in the dialog's field and presses done.
     */
    private static void done(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.edittext)).setText(text);
        dialog.findViewById(R.id.iv_done).performClick();
    }

    @Test
    public void textStickerTakesFontColourAndIsEditedByDoubleTap() throws Exception {
        open("noerror");
        click(R.id.text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.edittext);
        dialog.findViewById(R.id.iv_fontstyle).performClick();
        assertTrue(dialog.findViewById(R.id.lyfontlist).isShown());
        ((GridView) dialog.findViewById(R.id.gvfontlist)).performItemClick(null, 3, 0);
        dialog.findViewById(R.id.iv_color).performClick();
        ((GridView) dialog.findViewById(R.id.gvcolorlist)).performItemClick(null, 0, 0);
        // Each press of gravity moves the text's horizontal alignment: right after the first
        // press, left after the second.
        dialog.findViewById(R.id.iv_gravity).performClick();
        assertEquals(Gravity.RIGHT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        dialog.findViewById(R.id.iv_gravity).performClick();
        assertEquals(Gravity.LEFT, text.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // Empty text is refused with a toast, the dialog stays open and no sticker is added.
        done(dialog, "");
        assertEquals("text empty", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(stickers().isEmpty());

        // Valid text closes the dialog and adds one TextSticker.
        done(dialog, "Hello");
        assertFalse(dialog.isShowing());
        assertEquals(1, stickers().size());
        TextSticker sticker = (TextSticker) stickers().get(0);
        assertEquals("Hello", sticker.getText());
        Paint paint = ReflectionHelpers.getField(sticker, "paint");
        assertEquals(0xFFFF0000, paint.getColor());
        assertNotNull(text.getTypeface());
        assertSame(text.getTypeface(), paint.getTypeface());

        StickerView view = EmojiPreviewActivity.stickerView;
        long now = SystemClock.uptimeMillis();
        // The new sticker is placed at the view's centre, so a double tap there opens an edit
        // dialog filled with its text.
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f, now);
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f, now + 100);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, edit);
        assertEquals("Hello", ((EditText) edit.findViewById(R.id.edittext)).getText().toString());
        // Editing changes the existing sticker's text instead of adding a second sticker.
        done(edit, "Bye");
        assertEquals(1, stickers().size());
        assertEquals("Bye", ((TextSticker) stickers().get(0)).getText());
    }

    @Test
    public void everyStickerSetAddsItsPictureAsASticker() throws Exception {
        open("noerror");
        click(R.id.sticker);
        assertTrue(shown(R.id.lin_stickier));
        // The sticker tool opens on the "Frame/" set.
        assertEquals("Frame/", editor.getFoldername());
        RecyclerView row = editor.findViewById(R.id.my_recycler_view);
        int[] sets = {R.id.ll_beared, R.id.ll_cat, R.id.ll_Dog, R.id.ll_Dress_Up, R.id.ll_Flower, R.id.ll_Frame,
                R.id.ll_Girl, R.id.ll_Glasses, R.id.ll_God, R.id.ll_Men, R.id.ll_Kinght, R.id.ll_Lovely_Family,
                R.id.ll_Luxury, R.id.ll_Tattoo, R.id.ll_Unicorn};
        Set<String> folders = new HashSet<>();
        for (int i = 0; i < sets.length; i++) {
            click(sets[i]);
            // Each set button switches to a folder not used by any earlier button.
            assertTrue(folders.add(editor.getFoldername()));
            // Row 0 of every set adds a DrawableSticker, and stickers accumulate in the order they
            // are added.
            tapRow(row, 0, R.id.rootview);
            assertEquals(i + 1, stickers().size());
            assertTrue(stickers().get(i) instanceof DrawableSticker);
        }
    }

    @Test
    public void backClosesOnePanelAtATimeInItsOrderThenLeaves() throws Exception {
        open("noerror");
        click(R.id.ll_bokeh);
        int[] panels = {R.id.rel_bg, R.id.lay_smooth, R.id.lin_adjust, R.id.llBlurSeekBar, R.id.HL_Effact,
                R.id.lin_stickier, R.id.lin_bokeh, R.id.overlay_bg};
        // All panels are made visible by hand so that each back press can be seen closing exactly
        // one of them.
        for (int id : panels) editor.findViewById(id).setVisibility(View.VISIBLE);
        EmojiPreviewActivity.change_back = "YES";
        for (int closed = 0; closed < panels.length; closed++) {
            click(R.id.btn_back);
            // After press number closed + 1, panels 0..closed are hidden and the later ones
            // remain.
            for (int i = 0; i < panels.length; i++) assertEquals("panel " + i, i > closed, shown(panels[i]));
            // bokeh_bg and the opacity controls close together with lin_bokeh, on the seventh
            // press (closed == 6).
            assertEquals(closed < 6, shown(R.id.bokeh_bg));
            assertEquals(closed < 6, shown(R.id.lay_Opacity));
            assertFalse(editor.isFinishing());
        }
        // With every panel closed, back leaves the editor and resets change_back to "NO".
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals("NO", EmojiPreviewActivity.change_back);
    }

    /** Where a layer shows its picture inside the frame. */
    private static RectF shownRect(ImageView layer) {
        // Maps the drawable's bounds through the image matrix to get the picture's rectangle in
        // view coordinates.
        RectF shown = new RectF(layer.getDrawable().getBounds());
        layer.getImageMatrix().mapRect(shown);
        return shown;
    }

    @Test
    public void saveWritesThePictureInThePhotosShapeAndOpensShare() throws Exception {
        // The save needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File own = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "own.png");
        StandIns.writePicture(own, 120, 160, 0x2E7D32, 0xE53935);
        open("noerror");
        View area = editor.findViewById(R.id.top_frame);
        // The picture area's size is read once it is laid out; opening the gallery and saving must
        // not change it.
        waitUntil("the picture area", () -> area.getHeight() > 0);
        int width = area.getWidth(), height = area.getHeight();
        click(R.id.background);
        waitUntil("the gallery", () -> !editor.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(width, area.getWidth());
        assertEquals(height, area.getHeight());
        RecyclerView gallery = (RecyclerView) editor.getSupportFragmentManager().getFragments().get(0).getView();
        Bitmap before = back();
        // The last gallery item is own.png, so the background layer changes.
        tapRow(gallery, Glob.bgImage.length, R.id.thumbnail_image);
        assertNotSame(before, back());
        click(R.id.effect);
        // Saving closes the open effect panel and records the saved file's path in preferences.
        click(R.id.llSave);
        assertFalse(shown(R.id.HL_Effact));
        File saved = new File(pref(MyPreference.KEY_SAVED_IMAGE));
        assertEquals(FileUtil.getFolder(editor, editor.getString(R.string.app_name)), saved.getParentFile());
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The photo is 120x160: the picture has its shape, and so has each layer where it is shown
        assertEquals(picture.getWidth() * 160 / 120f, picture.getHeight(), 2);
        for (ImageView layer : new ImageView[]{EmojiPreviewActivity.imgbg, EmojiPreviewActivity.imgfrontphoto}) {
            // Each layer shows its picture in the same shape inside its view, with a tolerance of
            // 2 pixels.
            assertEquals(shownRect(layer).width() * 160 / 120, shownRect(layer).height(), 2);
        }
        Intent[] share = new Intent[1];
        // The share screen starts after the save finishes, so the test waits for the next started
        // activity.
        waitUntil("Share", () -> (share[0] = nextStarted(editor)) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        View frame = editor.findViewById(R.id.mainFrame);
        // After the save, the frame and both layers keep the size measured before the background
        // changed.
        for (View view : new View[]{frame, EmojiPreviewActivity.imgbg, EmojiPreviewActivity.imgfrontphoto}) {
            assertEquals(width, view.getWidth());
            assertEquals(height, view.getHeight());
        }
    }

    @Test
    public void trimDropsOnlyFullyTransparentEdges() {
        Bitmap empty = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // A bitmap with no pixel above alpha 0 is returned as the same instance.
        assertSame(empty, FileUtil.TrimBitmap(empty));
        Bitmap picture = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        // Alpha 1 is enough to count as content; only alpha 0 is trimmed.
        picture.setPixel(2, 1, 0x01000000);
        picture.setPixel(6, 5, 0xFFFF0000);
        Bitmap trimmed = FileUtil.TrimBitmap(picture);
        // The content spans x 2..6 and y 1..5, so the result is 5 × 5. (2, 1) moves to (0, 0), (6,
        // 5) to (4, 4), and (6, 1) becomes the transparent (4, 0).
        assertEquals(5, trimmed.getWidth());
        assertEquals(5, trimmed.getHeight());
        assertEquals(0x01000000, trimmed.getPixel(0, 0));
        assertEquals(0, trimmed.getPixel(4, 0));
        assertEquals(0xFFFF0000, trimmed.getPixel(4, 4));
    }

    @Test
    public void focusOpensTheEraserAfterAnUploadFailureAndTakesBackItsCutOut() throws Exception {
        open("witherror");
        // After an upload failure the mask preference holds the photo's own path.
        assertEquals(photo.getPath(), pref(MyPreference.KEY_IMAGE_MASK_PATH));
        ((SeekBar) editor.findViewById(R.id.seeksmoothing)).setProgress(0);
        click(R.id.ivEdit);
        Intent[] eraser = new Intent[1];
        waitUntil("the eraser", () -> (eraser[0] = nextStarted(editor)) != null);
        assertEquals(EraserActivity.class.getName(), eraser[0].getComponent().getClassName());
        Bitmap before = front();
        // Feeds back the eraser's result as if it had finished with the cut-out file; the editor
        // stores the path and reloads the front layer.
        shadowOf(editor).receiveResult(eraser[0], Activity.RESULT_OK, new Intent().putExtra("imagePath", cutOut.getPath()));
        assertEquals(cutOut.getPath(), pref(MyPreference.KEY_IMAGE_MASK_PATH));
        waitUntil("the erased cut-out", () -> front() != before);
        Bitmap expected = BitmapFactory.decodeFile(cutOut.getPath()); // smoothing at 0: as the eraser gave it
        // Every fourth pixel in both directions is compared, covering the whole 120×160 picture.
        for (int y = 0; y < 160; y += 4) {
            for (int x = 0; x < 120; x += 4) {
                assertEquals("at " + x + "," + y, expected.getPixel(x, y), front().getPixel(x, y));
            }
        }
    }
}
