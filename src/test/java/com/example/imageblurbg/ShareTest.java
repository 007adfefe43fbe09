package com.example.imageblurbg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.imageblurbg.AdsModel.AppUtils;
import com.example.imageblurbg.host.MediaStoreStandIn;
import com.example.imageblurbg.host.StandIns;
import com.example.imageblurbg.utils.Utils;
import com.example.others.MyPreference;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Installs the MediaStoreStandIn.InsertImageFromFile shadow for every test here; the album count
 * in the first test relies on each share leaving a file in its folder under pictures.
 */
@Config(shadows = MediaStoreStandIn.InsertImageFromFile.class)
public class ShareTest extends AppTestBase {

    @Before
    public void cutOut() throws Exception {
        // Runs before each test, so every test, and every EraserTest.editor() call in it, works on
        // what EraserTest.cutOut sets up in this test's own temporary folder.
        EraserTest.cutOut(tmp.getRoot());
    }

    /**
     * Builds ShareActivity through create, start and resume and returns it only once ivFinal has a
     * drawable, since the preview may not be in place when setup() returns; callers can then read
     * the preview at once.
     */
    static ShareActivity share(Intent intent) throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        waitUntil("the preview", () -> ((ImageView) share.findViewById(R.id.ivFinal)).getDrawable() != null);
        return share;
    }

    /** Clicks a share control, checks the intent it sends and returns the picture of its stream. */
    Bitmap shared(ShareActivity share, int control, String packageName) throws Exception {
        share.findViewById(control).performClick();
        Intent chooser = nextStarted(share);
        // The control must start a chooser rather than the target app; the real request travels as
        // its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // For the generic control the expected package is null, so the send is left open to any
        // app.
        assertEquals(packageName, send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The "media" authority shows the picture was handed over through the media store, here
        // the InsertImageFromFile shadow, not as a file path.
        assertEquals("media", stream.getAuthority());
        // Reading the URI back through the content resolver proves it leads to a picture;
        // try-with-resources closes the stream, and a stream that does not decode yields null,
        // which fails the caller at its first getWidth().
        try (InputStream in = share.getContentResolver().openInputStream(stream)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void saveOpensShareWhoseControlsSendThePictureAndHomeReturns() throws Exception {
        // Home is built and kept before the editor so this same instance can later be given the
        // Home intent; the test waits for AppUtils.appManageArrayList to fill rather than for a
        // fixed time.
        ActivityController<FirstActivity> home = Robolectric.buildActivity(FirstActivity.class).setup();
        waitUntil("the ad config", () -> !AppUtils.appManageArrayList.isEmpty());
        EmojiPreviewActivity editor = EraserTest.editor();
        editor.findViewById(R.id.llSave).performClick();
        waitUntil("Share", () -> shadowOf(editor).peekNextStartedActivity() != null);
        // Both paths are read from the preferences before Share opens, because Share removes the
        // cut-out's folder; the saved picture is the size every share must match.
        File cutOut = new File(MyPreference.Companion.getAppPrefString("KEY_IMAGE_MASK_PATH", ""));
        Bitmap saved = BitmapFactory.decodeFile(MyPreference.Companion.getAppPrefString("KEY_SAVED_IMAGE", ""));

        ShareActivity share = share(nextStarted(editor));
        assertFalse(cutOut.getParentFile().exists()); // the cut-outs' temp folder is cleared
        // packages[i] goes with controls[i]; the last pair is the generic control, whose send
        // names no package.
        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null};
        int[] controls = {R.id.ivWhatsapp, R.id.ivFacebook, R.id.ivInsta, R.id.ivOther};
        for (int i = 0; i < controls.length; i++) {
            Bitmap sent = shared(share, controls[i], packages[i]);
            // Sizes are compared as one "WxH" string so a failure shows both dimensions; a 120x160
            // save must come back 120x160 from every control.
            assertEquals(saved.getWidth() + "x" + saved.getHeight(), sent.getWidth() + "x" + sent.getHeight());
        }
        // Four clicks, four files: each share inserts its own copy into the album and none is
        // reused.
        assertEquals(4, new File(pictures, MediaStoreStandIn.INSERTED_ALBUM).list().length);

        share.findViewById(R.id.llHome).performClick();
        Intent back = nextStarted(share);
        assertEquals(FirstActivity.class.getName(), back.getComponent().getClassName());
        // Exact equality, so any extra flag on the Home intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        // The latest dialog is noted before home comes back, so the check below can tell a newly
        // shown popup from one left over from the first launch.
        Dialog before = ShadowDialog.getLatestDialog();
        // home goes through pause and stop as if Share covered it, then receives the Home intent
        // through newIntent before restarting, as a single-top activity would.
        home.pause().stop().newIntent(back).restart().start().resume();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != before && popup.isShowing());
        assertEquals("Example Photo Collage", ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void myCreationListsTheSavedPicturesNewestFirstAndOpensShare() throws Exception {
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        EmojiPreviewActivity editor = EraserTest.editor();
        String first = null;
        for (int i = 0; i < 2; i++) {
            // Moves the main looper on five seconds before each save, so the two saves are apart
            // in time and the list has a newest and an oldest to order.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
            editor.findViewById(R.id.llSave).performClick();
            // Only the first save's path is kept: with newest first, it must be the picture at
            // grid position 1.
            first = first == null ? MyPreference.Companion.getAppPrefString("KEY_SAVED_IMAGE", "") : first;
        }

        home.findViewById(R.id.lin_my_creation).performClick();
        waitUntil("My Creation", () -> shadowOf(home).peekNextStartedActivity() != null);
        MyCreation creation = Robolectric.buildActivity(MyCreation.class, nextStarted(home)).setup().get();
        GridView grid = creation.findViewById(R.id.albumGridView);
        assertEquals(2, grid.getAdapter().getCount());
        // The click passes no view, so it succeeds only if the grid's listener needs nothing but
        // the position.
        grid.performItemClick(null, 1, 1);
        Intent opened = nextStarted(creation);
        assertEquals(ShareActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(first, opened.getStringExtra("image_path"));
        // Opening Share from this screen sets the static Utils.str_act, which the next test shows
        // is what makes Share use image_path.
        assertEquals("My Creation", Utils.str_act);
        creation.findViewById(R.id.btn_back).performClick();
        assertTrue(creation.isFinishing());
    }

    /** From My Creation, Share previews and sends image_path; from the editor, the last save. */
    @Test
    public void strActDecidesWhichPictureShareShows() throws Exception {
        // A wide 120x60 picture is the last save and a tall 60x120 one is the intent's image_path,
        // so the preview's shape and the sent width tell which one Share used.
        File wide = new File(tmp.getRoot(), "saved.png"), tall = new File(tmp.getRoot(), "older.png");
        StandIns.writePicture(wide, 120, 60, 0x1565C0, 0xE53935);
        StandIns.writePicture(tall, 60, 120, 0x1565C0, 0xE53935);
        MyPreference.Companion.writeSharedPreferences("KEY_SAVED_IMAGE", wide.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("image_path", tall.getPath());
        // The same intent serves both runs; only the static Utils.str_act changes, and each run
        // builds a new ShareActivity.
        for (String from : new String[]{"My Creation", "EmojiPreviewActivity"}) {
            Utils.str_act = from;
            ShareActivity share = share(intent);
            Drawable preview = ((ImageView) share.findViewById(R.id.ivFinal)).getDrawable();
            // From My Creation the expected picture is the tall one, 60 wide; from the editor it
            // is the save, 120 wide and wider than tall.
            int width = from.equals("My Creation") ? 60 : 120;
            assertEquals(width == 60, preview.getIntrinsicHeight() > preview.getIntrinsicWidth());
            assertEquals(width, shared(share, R.id.ivWhatsapp, "com.whatsapp").getWidth());
        }
    }

    @Test
    public void main2IsRegisteredAndMovesAndZoomsTheCutOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main2Activity.class);
        // Main2Activity must be declared, so that the package manager resolves it.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        ImageView cutOut = Robolectric.buildActivity(Main2Activity.class, intent).setup().get().findViewById(R.id.imagestic);
        waitUntil("the cut-out", () -> cutOut.getDrawable() != null);
        // One finger from (100,100) to (130,80) must move the view by (30,-20).
        cutOut.dispatchTouchEvent(EraserTest.event(MotionEvent.ACTION_DOWN, 100, 100));
        cutOut.dispatchTouchEvent(EraserTest.event(MotionEvent.ACTION_MOVE, 130, 80));
        assertEquals(30f, cutOut.getTranslationX(), 0f);
        assertEquals(-20f, cutOut.getTranslationY(), 0f);
        // A second finger at (230,80) starts 100 from the first; moving it to (330,80) makes the
        // gap 200, so the scale doubles to 2.
        cutOut.dispatchTouchEvent(EraserTest.event(EraserTest.POINTER_DOWN, 130, 80, 230, 80));
        cutOut.dispatchTouchEvent(EraserTest.event(MotionEvent.ACTION_MOVE, 130, 80, 330, 80));
        assertEquals(2f, cutOut.getScaleX(), 0f);
    }
}
