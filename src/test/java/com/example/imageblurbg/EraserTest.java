/*
 * Robolectric tests of EraserActivity and its HoverView. cutOut() writes a 120×160 photo with a
 * two-tone person and its cut-out, and stores both paths in preferences. open() builds the eraser
 * and takes the HoverView's private cutoutBitmap, which is the live 705×940 bitmap the view edits.
 * Tests act through touch events built by event(), in view coordinates; stroke() shifts bitmap x
 * by OFFSET_X. They then read single pixels of that bitmap, scaled 5.875 times from the photo. One
 * test goes through the whole route from the editor's Focus button and back.
 */
package com.example.imageblurbg;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.eraser.selffie.view.HoverView;
import com.example.others.MyPreference;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;

public class EraserTest extends AppTestBase {
    // The person's two tones differ by 34 in green and blue
    static final int BG = 0xFF1565C0, LEFT = 0xFFE53935, RIGHT = 0xFFE55B57;
    // The 120x160 photo becomes 705x940 pixels, centred in the 720x940 eraser view (360x640dp, xhdpi)
    static final int OFFSET_X = 7;
    /**
     * A pointer-down for the second pointer (index 1), with the index packed into the action's
     * pointer-index bits.
     */
    static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    EraserActivity eraser;
    HoverView hover;
    /**
     * Pixel checks read this bitmap directly, so they see each edit as soon as it is made, without
     * a save.
     */
    Bitmap cut;

    /** What the cut-out step leaves: KEY_IMAGE_PATH the photo, KEY_IMAGE_MASK_PATH its cut-out (the person). */
    @Before
    public void cutOut() throws Exception {
        cutOut(tmp.getRoot());
    }

    /**
     * Static, so it can be called without an EraserTest instance. It must run before the eraser or
     * editor is built, because both read the two preferences.
     */
    static void cutOut(File dir) throws Exception {
        // Set first, before getNewFilePng is asked for the mask's file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] photo = new int[120 * 160], cut = new int[120 * 160];
        for (int i = 0; i < photo.length; i++) {
            int x = i % 120, y = i / 120;
            // The person is x 30..89, y 40..119: LEFT on x < 60 and RIGHT from x 60. In the
            // 705×940 bitmap, cut pixel (450, 400) comes from photo (76, 68), which is RIGHT, and
            // (300, 500) comes from (51, 85), which is LEFT.
            boolean person = x >= 30 && x < 90 && y >= 40 && y < 120;
            photo[i] = person ? (x < 60 ? LEFT : RIGHT) : BG;
            cut[i] = person ? photo[i] : 0;
        }
        MyPreference.Companion.writeSharedPreferences("KEY_IMAGE_PATH", png(photo, new File(dir, "photo.png")));
        MyPreference.Companion.writeSharedPreferences("KEY_IMAGE_MASK_PATH",
                png(cut, FileUtil.getNewFilePng(RuntimeEnvironment.getApplication(), ".AutoEmoji")));
    }

    /**
     * Writes a 120×160 pixel array as a lossless PNG and returns the absolute path for the
     * preferences.
     */
    static String png(int[] pixels, File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, 120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** The editor as the cut-out step opens it (the choreographer paused: the editor asks for a layout every frame). */
    static EmojiPreviewActivity editor() throws Exception {
        ShadowChoreographer.setPaused(true);
        EmojiPreviewActivity editor = Robolectric.buildActivity(EmojiPreviewActivity.class,
                new Intent().putExtra("next_act", "noerror")).setup().get();
        // Loading is asynchronous; the editor is ready once its front layer has a drawable.
        waitUntil("the editor", () -> ((ImageView) editor.findViewById(R.id.ivFrontPhoto)).getDrawable() != null);
        return editor;
    }

    /**
     * A null intent opens the eraser as if it were started with no extras. The bitmap is taken by
     * reflection because HoverView keeps it private.
     */
    void open(Intent intent) throws Exception {
        eraser = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        waitUntil("the eraser's view", () -> eraser.getMHoverView() != null);
        hover = eraser.getMHoverView();
        Field field = HoverView.class.getDeclaredField("cutoutBitmap");
        field.setAccessible(true);
        cut = (Bitmap) field.get(hover);
    }

    void click(int id) {
        eraser.findViewById(id).performClick();
    }

    /** A finger's tap on a control (a disabled one ignores it); the click runs a moment later. */
    void tap(int id) {
        View control = eraser.findViewById(id);
        control.dispatchTouchEvent(event(ACTION_DOWN, 1, 1));
        control.dispatchTouchEvent(event(ACTION_UP, 1, 1));
        // Runs the main looper 100 ms forward so that the posted click has run before the test
        // goes on.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void touch(int action, float... xy) {
        hover.dispatchTouchEvent(event(action, xy));
    }

    /** The action, then x, y of each pointer. */
    static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Event and down time are both 0. There is no meta or button state, the precision is 1 and
        // there are no device, edge, source or flags values; pointer ids equal their indexes.
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A stroke from bitmap point (x0, y) to (x1, y), before any move or zoom; x0 == x1 is a tap. */
    void stroke(int x0, int x1, int y) {
        touch(ACTION_DOWN, x0 + OFFSET_X, y);
        touch(ACTION_MOVE, (x0 + x1) / 2f + OFFSET_X, y);
        touch(ACTION_UP, x1 + OFFSET_X, y);
    }

    void assertPanel(int panelId, int iconId, int pressedId) {
        assertEquals(View.VISIBLE, eraser.findViewById(panelId).getVisibility());
        // The panel's icon is checked through the drawable's constant state, which matches when it
        // was loaded from the pressed resource.
        assertSame(eraser.getDrawable(pressedId).getConstantState(),
                ((ImageView) eraser.findViewById(iconId)).getDrawable().getConstantState());
    }

    void assertEnabled(boolean enabled, int buttonId) {
        View button = eraser.findViewById(buttonId);
        assertEquals(enabled, button.isEnabled());
        // A disabled button is drawn at alpha 0.3, an enabled one at 1.
        assertEquals(enabled ? 1f : 0.3f, button.getAlpha(), 0f);
    }

    @Test
    public void focusEraseSaveShowsTheEditInTheEditor() throws Exception {
        EmojiPreviewActivity editor = editor();
        editor.findViewById(R.id.ivEdit).performClick();
        waitUntil("the eraser", () -> shadowOf(editor).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        open(opened.intent);
        // The eraser opens on the magic wand panel.
        assertPanel(R.id.magicWand_layout, R.id.img_magic, R.drawable.ic_magic_press);

        click(R.id.eraseButton);
        assertPanel(R.id.eraser_layout, R.id.img_erase, R.drawable.ic_erase_press);
        assertEquals(View.GONE, eraser.findViewById(R.id.magicWand_layout).getVisibility());
        // In bitmap points, the person spans x 176..528, so a stroke from 150 to 550 crosses it
        // fully on row 400.
        stroke(150, 550, 400);
        assertEquals(0, cut.getPixel(450, 400));
        assertEnabled(true, R.id.undoButton);
        // tap() goes through touch events, so it also checks that undo is enabled and takes the
        // finger.
        tap(R.id.undoButton);
        assertEquals(RIGHT, cut.getPixel(450, 400));
        stroke(150, 550, 400);
        // A fresh stroke leaves nothing to redo.
        assertEnabled(false, R.id.redoButton);
        assertEquals(0, cut.getPixel(450, 400));
        // Row 500 lies outside the stroke's reach on row 400, so its LEFT pixel is kept.
        assertEquals(LEFT, cut.getPixel(300, 500));

        // Each press moves the colour on in the order Black, Transparent, White.
        for (String colour : new String[]{"Black", "Transparent", "White"}) {
            click(R.id.lin_color);
            assertEquals(colour, ((TextView) eraser.findViewById(R.id.txt_color)).getText().toString());
        }
        eraser.onBackPressed();
        AlertDialog discard = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Discard editing?", shadowOf(discard).getMessage().toString());
        // The neutral button cancels the discard and the eraser stays open.
        discard.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitUntil("Cancel", () -> !discard.isShowing());
        assertFalse(eraser.isFinishing());

        // Saving finishes the eraser with RESULT_OK and the new cut-out's path under "imagePath".
        click(R.id.llSave);
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
        Intent result = shadowOf(eraser).getResultIntent();
        String path = result.getStringExtra("imagePath");
        ImageView front = editor.findViewById(R.id.ivFrontPhoto);
        Bitmap before = ((BitmapDrawable) front.getDrawable()).getBitmap();
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, result);
        waitUntil("the edited cut-out", () -> ((BitmapDrawable) front.getDrawable()).getBitmap() != before);
        assertEquals(path, MyPreference.Companion.getAppPrefString("KEY_IMAGE_MASK_PATH", ""));
        // The saved file and the editor's reloaded front layer both show the erased row and the
        // kept pixel.
        for (Bitmap edited : new Bitmap[]{BitmapFactory.decodeFile(path), ((BitmapDrawable) front.getDrawable()).getBitmap()}) {
            assertEquals(0, edited.getPixel(300, 400));
            assertEquals(LEFT, edited.getPixel(300, 500));
        }
    }

    @Test
    public void controlsAnswerWhenTheCutOutDoesNotLoad() throws Exception {
        // The mask points at a missing file, so the eraser opens with no cut-out.
        MyPreference.Companion.writeSharedPreferences("KEY_IMAGE_MASK_PATH", new File(tmp.getRoot(), "gone.png").getPath());
        eraser = Robolectric.buildActivity(EraserActivity.class).setup().get();
        // Every control still answers a finger without failing.
        for (int id : new int[]{R.id.undoButton, R.id.redoButton, R.id.lay_magic_ic, R.id.magic_restore_button, R.id.btn_back}) {
            tap(id);
        }
        SeekBar threshold = eraser.findViewById(R.id.magic_seekbar);
        shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        // The latest dialog is the discard question.
        assertEquals("Discard editing?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Save still finishes with RESULT_OK even though there is no cut-out.
        tap(R.id.llSave);
        assertTrue(eraser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(eraser).getResultCode());
    }

    @Test
    public void uneraseRestoresThePhotosPixels() throws Exception {
        open(null);
        click(R.id.eraseButton);
        stroke(200, 500, 400);
        click(R.id.unerase_sub_button);
        assertPanel(R.id.eraser_layout, R.id.img_unerase, R.drawable.ic_unerase_press);
        ((SeekBar) eraser.findViewById(R.id.seekerasesize)).setProgress(20);
        stroke(200, 500, 400);
        // Row 100 lies above the person (rows 235..705), so unerasing there brings back the
        // photo's background.
        stroke(100, 600, 100); // outside the cut-out: the photo's background comes back
        assertEquals(RIGHT, cut.getPixel(450, 400));
        assertEquals(BG, cut.getPixel(300, 109));
        // (300, 109) is 9 from row 100 and is restored; (300, 112) is 12 away and stays
        // transparent.
        assertEquals(0, cut.getPixel(300, 112)); // beyond the brush's radius of 10
        // (300, 415) is 15 below row 400: the erase stroke cleared it, and unerase at radius 10
        // does not reach it.
        assertEquals(0, cut.getPixel(300, 415)); // the erase brush (60) was wider
    }

    @Test
    public void magicThresholdReachAndRestore() throws Exception {
        open(null);
        SeekBar threshold = eraser.findViewById(R.id.magic_seekbar);
        // A magic tap on the LEFT tone at (250, 400) clears that tone; (340, 690) comes from photo
        // (57, 117), which is LEFT too.
        stroke(250, 250, 400);
        assertEquals(0, cut.getPixel(340, 690));
        // RIGHT is checked before each step: a threshold of 33 does not reach it, but 34 does,
        // since the tones differ by 34.
        for (int value : new int[]{33, 34}) {
            assertEquals(RIGHT, cut.getPixel(450, 400));
            threshold.setProgress(value);
            shadowOf(threshold).getOnSeekBarChangeListener().onStopTrackingTouch(threshold);
        }
        assertEquals(0, cut.getPixel(450, 400));
        // (520, 700) comes from photo (88, 119), which is RIGHT, so the wider reach cleared it
        // too.
        assertEquals(0, cut.getPixel(520, 700));

        // Restore brings back the whole person, leaves the background cleared and puts the
        // threshold back to 0.
        click(R.id.magic_restore_button);
        assertEquals(LEFT, cut.getPixel(250, 400));
        assertEquals(RIGHT, cut.getPixel(450, 400));
        assertEquals(0, cut.getPixel(100, 100));
        assertEquals(0, threshold.getProgress());
        // The widened tap and the restore are one edit each
        click(R.id.undoButton);
        assertEquals(0, cut.getPixel(450, 400));
        // One more undo takes back the widened tap in a single step, and LEFT returns.
        click(R.id.undoButton);
        assertEquals(LEFT, cut.getPixel(250, 400));
        assertEnabled(false, R.id.undoButton);
    }

    @Test
    public void undoRedoStepToTheStacksEnds() throws Exception {
        open(null);
        click(R.id.eraseButton);
        assertEnabled(false, R.id.redoButton);
        // Two strokes on rows 300 and 500 are two edits. (300, 300) comes from photo (51, 51),
        // which is LEFT.
        stroke(200, 500, 300);
        stroke(200, 500, 500);
        click(R.id.undoButton);
        assertEquals(0, cut.getPixel(300, 300));
        assertEquals(LEFT, cut.getPixel(300, 500));
        assertEnabled(true, R.id.undoButton);
        assertEnabled(true, R.id.redoButton);
        click(R.id.undoButton);
        assertEquals(LEFT, cut.getPixel(300, 300));
        assertEnabled(false, R.id.undoButton);
        // Two redos replay both strokes and reach the end of the stack.
        click(R.id.redoButton);
        click(R.id.redoButton);
        assertEquals(0, cut.getPixel(300, 500));
        assertEnabled(false, R.id.redoButton);
        // A new edit after an undo drops what could be redone
        click(R.id.undoButton);
        click(R.id.eraseButton);
        stroke(200, 500, 600);
        assertEnabled(false, R.id.redoButton);
        // The undone stroke on row 500 cannot come back, so its pixel stays LEFT.
        assertEquals(LEFT, cut.getPixel(300, 500));
    }

    @Test
    public void movingModePansAndZoomsWithoutEditing() throws Exception {
        open(null);
        click(R.id.positionButton);
        // Snapshots the whole 705×940 bitmap so that any pixel change made by moving or zooming
        // would show.
        int[] before = new int[705 * 940], after = new int[705 * 940];
        cut.getPixels(before, 0, 705, 0, 0, 705, 940);
        // Drag by (100, 50), then spread two fingers around (360, 450) to twice their distance
        touch(ACTION_DOWN, 100, 100);
        touch(ACTION_MOVE, 200, 150);
        touch(ACTION_UP, 200, 150);
        touch(ACTION_DOWN, 310, 450);
        // The two fingers are 100 apart around x 360; the move below puts them 200 apart around
        // the same point.
        touch(POINTER_DOWN, 310, 450, 410, 450);
        touch(ACTION_MOVE, 260, 450, 460, 450);
        // Turns the second pointer's down into its up while keeping the pointer-index bits.
        touch(POINTER_DOWN + MotionEvent.ACTION_POINTER_UP - MotionEvent.ACTION_POINTER_DOWN, 260, 450, 460, 450);
        touch(ACTION_UP, 260, 450);
        cut.getPixels(after, 0, 705, 0, 0, 705, 940);
        assertArrayEquals(before, after);
        click(R.id.eraseButton);
        // Moving and zooming record no edit, so undo stays disabled.
        assertEnabled(false, R.id.undoButton);

        // (360, 450) still shows bitmap point (253, 400); 40 view pixels are now 20 bitmap pixels
        ((SeekBar) eraser.findViewById(R.id.seekerasesize)).setProgress(4);
        for (int x : new int[]{360, 400}) {
            touch(ACTION_DOWN, x, 450);
            touch(ACTION_UP, x, 450);
        }
        assertEquals(0, cut.getPixel(253, 400));
        assertEquals(0, cut.getPixel(273, 400));
        // (293, 400) lies outside both taps and keeps LEFT, and (353, 450) keeps RIGHT.
        assertEquals(LEFT, cut.getPixel(293, 400));
        assertEquals(RIGHT, cut.getPixel(353, 450));
    }
}
