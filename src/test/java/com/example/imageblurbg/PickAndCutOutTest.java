package com.example.imageblurbg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.imageblurbg.CustomGalleryModule.Poster_AlbumInsideImageActivity;
import com.example.imageblurbg.CustomGalleryModule.Poster_ImageAlbumActivity;
import com.example.imageblurbg.UnplashPkg.Constants;
import com.example.others.MyPreference;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

import net.idik.lib.cipher.so.CipherClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start -> albums -> a picture -> crop -> cut-out -> editor. */
public class PickAndCutOutTest extends AppTestBase {

    private FirstActivity home;

    @Before
    public void openHome() {
        // sourceUri is static, so it is cleared to keep a pick from an earlier test from passing
        // the assertion below.
        Constants.sourceUri = null;
        MyPreference.Companion.clearAll();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        home = (FirstActivity) Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
    }

    @Test
    public void startShowsTheAlbumsAndAPickedPictureGoesToTheCropScreen() throws Exception {
        Intent crop = pickFamilyPicture();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The picked file is the first cell of the Family album.
        assertEquals(Uri.fromFile(new File(pictures, "Family/family_03.png")), Constants.sourceUri);
    }

    @Test
    public void croppedPhotoIsCutOutSavedAndOpensTheEditor() throws Exception {
        cropAndReturn(pickFamilyPicture());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows while the cropped photo is being uploaded and cut out.
        assertTrue(progress.isShowing());

        // The editor starts only after the app's timers and the service calls finish, so a plain
        // nextStarted would come too soon.
        Intent editor = waitForStarted();
        assertEquals(EmojiPreviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("noerror", editor.getStringExtra("next_act"));
        assertFalse(progress.isShowing());

        // The photo's pixels on the person (the centred rectangle), transparent elsewhere; the app
        // stretches the mask by 2 pixels, so pixels within 2 of the person's edge may go either way.
        String saved = MyPreference.Companion.getAppPrefString("KEY_IMAGE_MASK_PATH", "");
        assertTrue(saved, saved.endsWith(".png"));
        Bitmap photo = BitmapFactory.decodeFile(new File(pictures, "Family/family_03.png").getPath());
        Bitmap cutOut = BitmapFactory.decodeFile(saved);
        int w = photo.getWidth(), h = photo.getHeight();
        assertEquals(w + "x" + h, cutOut.getWidth() + "x" + cutOut.getHeight());
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // core is the centred half rectangle shrunk by 2 on every side and near is the
                // same rectangle grown by 2; for w = 100, core x runs from 27 to 72 and near x
                // from 23 to 77.
                boolean core = x >= w / 4 + 2 && x < w * 3 / 4 - 2 && y >= h / 4 + 2 && y < h * 3 / 4 - 2;
                boolean near = x >= w / 4 - 2 && x < w * 3 / 4 + 2 && y >= h / 4 - 2 && y < h * 3 / 4 + 2;
                int pixel = cutOut.getPixel(x, y);
                // Pixels inside core must match the photo, and pixels outside near must be fully
                // transparent (0); in the band between them, a pixel may be 0 or else must match
                // the photo.
                assertEquals("at " + x + "," + y, core || near && pixel != 0 ? photo.getPixel(x, y) : 0, pixel);
            }
        }
        // removeMask: the service no longer has the mask.
        URL mask = new URL(CipherClient.getImagePath() + MyPreference.Companion.getAppPrefString("KEY_IMAGE_ID", "") + "/mask.png");
        // status returns -1 when the connection fails, so only a real 404 from a running service
        // ends the wait.
        waitUntil("removeMask", () -> status(mask) == 404);
    }

    @Test
    public void maskServiceDownShowsTheErrorDialogWhoseContinueOpensTheEditorWithError() throws Exception {
        Intent crop = pickFamilyPicture();
        // The service is shut down after the picture is picked but before the crop result arrives,
        // so the cut-out itself fails.
        standIns.maskService.shutdown();
        cropAndReturn(crop);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The wait ends once a dialog other than the progress dialog has become the latest.
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != progress);
        Dialog error = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertTrue(error.isShowing());
        assertEquals("Something went wrong", ((TextView) error.findViewById(R.id.txtTitle)).getText().toString());

        // Continue still opens the editor, marked "witherror", and closes the error dialog.
        error.findViewById(R.id.rel_continue).performClick();
        Intent editor = nextStarted(home);
        assertEquals(EmojiPreviewActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("witherror", editor.getStringExtra("next_act"));
        assertFalse(error.isShowing());
    }

    @Test
    public void createMaskRefusedShowsItsAnswerAndOpensNoEditor() throws Exception {
        // The progress dialog is opened by hand so the test can check that the refusal closes it.
        FirstActivity.showprogressdialog();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The service rejects an unknown id, and its answer text shows up in a toast.
        home.createMask("no-such-upload");
        waitUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("unknown id: no-such-upload"));
        assertFalse(progress.isShowing());
        // Five seconds of looper time lets any delayed step fire; even so, no editor starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStarted(home));
    }

    /** The progress dialog closes and the error dialog opens, whichever step of the cut-out fails. */
    @Test
    public void aFailedStepOfTheCutOutEndsInTheErrorDialog() throws Exception {
        // The service answers the upload with a 404.
        System.setProperty(CipherClient.PATH_PROPERTY, CipherClient.getMyPath() + "gone/");
        // With the path property pointing at a subpath the service does not serve, the upload is
        // answered with a 404.
        cropAndReturn(pickFamilyPicture());
        assertErrorDialogFollows(ShadowDialog.getLatestDialog());
        // Restores the service's CipherClient properties so the next steps reach it again.
        standIns.maskService.setCipherClientProperties();

        // The mask is not on the service.
        FirstActivity.showprogressdialog();
        // No upload has been made for this step, so the mask fetch finds nothing.
        home.getMaskImageGlide();
        assertErrorDialogFollows(ShadowDialog.getLatestDialog());

        // The service is gone before createMask.
        standIns.maskService.shutdown();
        FirstActivity.showprogressdialog();
        home.createMask("any");
        assertErrorDialogFollows(ShadowDialog.getLatestDialog());
    }

    private static void assertErrorDialogFollows(Dialog progress) throws Exception {
        // Given the progress dialog showing before the failure, the helper waits for the error
        // dialog to replace it and then closes that dialog with not now, so the next step starts
        // with no error dialog open.
        assertTrue(progress.isShowing());
        waitUntil("error dialog", () -> ShadowDialog.getLatestDialog() != progress);
        assertFalse(progress.isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals("Something went wrong", ((TextView) error.findViewById(R.id.txtTitle)).getText().toString());
        error.findViewById(R.id.rel_notnow).performClick();
    }

    @Test
    public void backFromAnAlbumKeepsTheListAndCancelledCropUploadsNothing() throws Exception {
        home.findViewById(R.id.ll_start).performClick();
        shadowOf(getMainLooper()).idle();
        ActivityController<Poster_ImageAlbumActivity> closed =
                Robolectric.buildActivity(Poster_ImageAlbumActivity.class, nextStarted(home)).setup();
        // A destroyed album screen is left behind, and later clicks must reach only the new one.
        closed.pause().stop().destroy();
        Activity albumScreen = openAlbums();
        Activity insideScreen = openAlbum(albumScreen, 0);
        assertNull(nextStarted(closed.get()));
        insideScreen.findViewById(R.id.btn_back).performClick();
        // Back from an album returns its result to the album list, which stays open.
        returnResult(albumScreen, insideScreen);
        assertFalse(albumScreen.isFinishing());

        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, pickFamilyPicture(albumScreen)).setup().get();
        clickText(cropScreen, "Cancel");
        returnResult(home, cropScreen);
        // After a cancelled crop, even five seconds of timers create no dialog and start no
        // screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(nextStarted(home));
    }

    @Test
    public void clipMaskKeepsThePhotoWhereTheMaskIsOpaque() {
        // The mask is 4x2 and the photo 3x2; reading the mask row by row at the photo's
        // coordinates keeps p at (0,0), (2,0) and (1,1), where the mask is m, and gives 0 where it
        // is 0, while the mask's extra column is ignored.
        int p = 0xFF102030, q = 0xFF405060, m = 0xFFC08080;
        Bitmap photo = Bitmap.createBitmap(new int[]{p, q, p, q, p, q}, 3, 2, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(new int[]{m, 0, m, m, 0, m, 0, m}, 4, 2, Bitmap.Config.ARGB_8888);
        Bitmap clipped = CommonJava.clipMask(photo, mask);
        int[] pixels = new int[6];
        clipped.getPixels(pixels, 0, 3, 0, 0, 3, 2);
        // The result takes the photo's width, not the mask's.
        assertEquals(3, clipped.getWidth());
        assertEquals(Arrays.toString(new int[]{p, 0, p, 0, p, 0}), Arrays.toString(pixels));
    }

    /** Start -> the albums (both with covers) -> Family -> its newest picture; returns the crop screen's intent. */
    private Intent pickFamilyPicture() throws Exception {
        return pickFamilyPicture(openAlbums());
    }

    private Intent pickFamilyPicture(Activity albumScreen) throws Exception {
        // Album 1 is Family; the first cell is picked, and both screens finish with a result that
        // is passed back up to Home, which then starts the crop screen.
        Activity insideScreen = openAlbum(albumScreen, 1);
        GridView images = insideScreen.findViewById(R.id.albumGridView);
        images.performItemClick(images.getChildAt(0), 0, 0);
        assertTrue(insideScreen.isFinishing());
        returnResult(albumScreen, insideScreen);
        assertTrue(albumScreen.isFinishing());
        returnResult(home, albumScreen);
        return nextStarted(home);
    }

    private Activity openAlbums() throws Exception {
        home.findViewById(R.id.ll_start).performClick();
        shadowOf(getMainLooper()).idle();
        Activity albumScreen = start(nextStarted(home), Poster_ImageAlbumActivity.class);
        GridView grid = albumScreen.findViewById(R.id.albumGridView);
        // Both covers have to be loaded bitmaps, since the grid can show its cells before the
        // images arrive.
        waitUntil("album covers", () -> grid.getChildCount() == 2
                && shows(grid, 0, R.id.image_view_album_image) && shows(grid, 1, R.id.image_view_album_image));
        assertEquals("Camera", ((TextView) grid.getChildAt(0).findViewById(R.id.text_view_album_name)).getText().toString());
        assertEquals("Family", ((TextView) grid.getChildAt(1).findViewById(R.id.text_view_album_name)).getText().toString());
        return albumScreen;
    }

    private Activity openAlbum(Activity albumScreen, int album) throws Exception {
        GridView grid = albumScreen.findViewById(R.id.albumGridView);
        grid.performItemClick(grid.getChildAt(album), album, album);
        shadowOf(getMainLooper()).idle();
        Activity insideScreen = start(nextStarted(albumScreen), Poster_AlbumInsideImageActivity.class);
        GridView images = insideScreen.findViewById(R.id.albumGridView);
        // Camera holds 4 pictures and Family 3; the wait is on the last cell's bitmap, which comes
        // in after the cells are laid out.
        int count = album == 0 ? 4 : 3;
        waitUntil("pictures", () -> images.getChildCount() == count && shows(images, count - 1, R.id.image_view_image_select));
        return insideScreen;
    }

    private void cropAndReturn(Intent crop) {
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        clickText(cropScreen, "Crop");
        // Crop finishes the crop screen, and its result goes to Home, which started it.
        returnResult(home, cropScreen);
    }

    private static <T extends Activity> T start(Intent intent, Class<T> type) {
        // Checks that the intent targets the expected screen before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished screen's result to the one that started it. */
    private static void returnResult(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished screen's own intent is passed back as the request, along with the result
        // code and the result intent it set.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static boolean shows(GridView grid, int position, int imageId) {
        View cell = grid.getChildAt(position);
        return cell != null && ((ImageView) cell.findViewById(imageId)).getDrawable() instanceof BitmapDrawable;
    }

    private static void clickText(Activity activity, String text) {
        // Clicks the first touchable TextView whose text matches exactly; if none matches, the
        // test fails.
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** The next activity Home starts, letting the app's timers (the 2 s mask delay) run. */
    private Intent waitForStarted() throws Exception {
        Intent started = null;
        // Each of up to 600 rounds advances the looper by 50 ms and sleeps 10 ms of real time, so
        // background work can post back; that is up to 30 s of looper time.
        for (int i = 0; i < 600 && started == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
            started = nextStarted(home);
        }
        assertNotNull("no activity started", started);
        return started;
    }

    private static int status(URL url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                return connection.getResponseCode();
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any connection failure is reported as -1, so it never passes for an HTTP status.
            return -1;
        }
    }
}
