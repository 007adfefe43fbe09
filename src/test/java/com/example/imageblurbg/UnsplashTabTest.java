package com.example.imageblurbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.imageblurbg.UnplashPkg.Constants;
import com.example.imageblurbg.UnplashPkg.Poster_UnsplashPhotoFragment;
import com.example.imageblurbg.host.StandIns;
import com.example.others.MyPreference;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The editor's Unsplash background tab against the Unsplash stand-in (40 pictures). */
public class UnsplashTabTest extends AppTestBase {

    /**
     * Set by openTab(): the editor, the Unsplash fragment's root view and its grid; null until
     * then, so every test calls openTab() first.
     */
    private EmojiPreviewActivity editor;
    private View tab;
    private RecyclerView grid;

    @Before
    public void resetTabState() {
        // The editor asks for a new layout after every layout: frames come only when time moves.
        ShadowChoreographer.setPaused(true);
        // Static fields outlive a test in the same process, so the list, the chosen background and
        // change_back are reset to keep one test's results out of the next.
        Constants.data = new ArrayList<>();
        Constants.bitmap = null;
        EmojiPreviewActivity.change_back = "NO";
    }

    @Test
    public void browseDownloadAndUseAsBackground() throws Exception {
        openTab();
        waitForList("first page", 30);
        assertEquals("beach-01", Constants.data.get(0).getId());
        assertSame(grid, tab.findViewById(R.id.backgroundtrading)); // the rows leave the grid its id
        assertEquals(cell(0).getTop(), cell(2).getTop()); // three cells a row, each a third wide
        assertTrue(cell(3).getTop() > cell(0).getTop());
        // Scrolling far past the end reaches the last row, which makes the tab ask for page 2: the
        // other 10, giving 40.
        grid.scrollBy(0, 100_000);
        waitForList("second page", 40);
        assertEquals("mountain-40", Constants.data.get(39).getId()); // name order

        // Back to the top so position 0 is bound again and cell(0) is not null; idle() lays the
        // scroll out.
        grid.scrollToPosition(0);
        idle();
        // The download is kept in DCIM under the picture's id, with no file extension.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                ".Auto Blur Background/unsplash/beach-01");
        View download = cell(0).findViewById(R.id.imgDownload);
        assertTrue(download.isShown());
        download.performClick();
        waitUntil("download", () -> saved.isFile() && cell(0) != null // rebound on the local copy
                && cell(0).findViewById(R.id.downloadProgress).getVisibility() == View.GONE);
        assertEquals(View.GONE, cell(0).findViewById(R.id.imgDownload).getVisibility());
        assertEquals(120, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        cell(0).performClick();
        // Clicking a downloaded cell makes the 120x160 picture the background at 720x960, six
        // times each side, and sets change_back.
        assertEquals(720, Constants.bitmap.getWidth());
        assertEquals(960, Constants.bitmap.getHeight());
        assertEquals("YES", EmojiPreviewActivity.change_back);
        Bitmap background = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivBackPhoto)).getDrawable()).getBitmap();
        assertEquals(720, background.getWidth());
        assertEquals(0xFFF9A825, background.getPixel(5, 5)); // beach-01's colour, blurred

        // the cut-out now follows the fingers: one moves it, two zoom and turn it
        ImageView front = editor.findViewById(R.id.ivFrontPhoto);
        // Coordinates are in the parent's space (see touch()): one finger from (100,100) to
        // (130,150) moves the view by (30,50).
        touch(front, MotionEvent.ACTION_DOWN, 0, 100, 100);
        touch(front, MotionEvent.ACTION_MOVE, 0, 130, 150);
        assertEquals(30f, front.getTranslationX(), 0.01f);
        assertEquals(50f, front.getTranslationY(), 0.01f);
        // The second finger, index and id 1, lands 100 to the right of the first; moving it to
        // (130,350) puts it 200 straight below, so the span doubles and turns a quarter: scale 2,
        // rotation 90.
        touch(front, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 130, 150, 230, 150);
        touch(front, MotionEvent.ACTION_MOVE, 0, 130, 150, 130, 350);
        touch(front, MotionEvent.ACTION_MOVE, 0, 130, 150, 130, 350); // fingers still: so is the picture
        assertEquals(2f, front.getScaleX(), 0.01f);
        assertEquals(90f, front.getRotation(), 0.01f);
        // the first finger lifts: the other one moves it on from where it is
        touch(front, MotionEvent.ACTION_POINTER_UP, 0, 130, 150, 130, 350);
        // Moving id 1 from x 130 to 140 and then 150 adds 20 to x and nothing to y, so the
        // remaining finger goes on from its last position with no jump, and the scale stays 2.
        touch(front, MotionEvent.ACTION_MOVE, 1, 140, 350);
        touch(front, MotionEvent.ACTION_MOVE, 1, 150, 350);
        touch(front, MotionEvent.ACTION_UP, 1, 150, 350);
        assertEquals(30f + 20f, front.getTranslationX(), 0.01f);
        assertEquals(50f, front.getTranslationY(), 0.01f);
        assertEquals(2f, front.getScaleX(), 0.01f);
    }

    @Test
    public void downloadRefusals() throws Exception {
        openTab();
        waitForList("first page", 30);
        // the list is in name order: beach-01, beach-05, beach-09, ...
        assertTrue(new File(unsplash, "beach-05.jpg").delete()); // gone from the server
        // beach-05's download fails, its file being gone, and beach-09's click comes while it is
        // still under way.
        cell(1).findViewById(R.id.imgDownload).performClick();
        cell(2).findViewById(R.id.imgDownload).performClick(); // one download at a time
        assertEquals("Please wait..", ShadowToast.getTextOfLatestToast());
        waitUntil("error", () -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        // One frame lets the tab finish handling the error before the files are checked.
        idle();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                ".Auto Blur Background/unsplash");
        // Neither file exists: the failed download leaves nothing behind and the refused one was
        // not started later.
        assertFalse(new File(folder, "beach-05").exists());
        assertFalse(new File(folder, "beach-09").exists());
        cell(1).performClick(); // not downloaded: no background
        assertNull(Constants.bitmap);
        cell(2).findViewById(R.id.imgDownload).performClick(); // allowed again after the error
        waitUntil("download after the error", () -> new File(folder, "beach-09").isFile());
    }

    @Test
    public void pagingSendsOneRequestAtATime() throws Exception {
        for (int i = 41; i <= 80; i++) { // 80 pictures: pages of 30, 30 and 20
            StandIns.writePicture(new File(unsplash, "zoo-" + i + ".jpg"), 120, 160, 0x336699, 0xFFFFFF);
        }
        openTab();
        waitForList("first page", 30);
        // Bottom, a little up, bottom again: the second arrival at the end comes while page 2's
        // request is open and must not send another.
        grid.scrollBy(0, 100_000);
        grid.scrollBy(0, -10);
        grid.scrollBy(0, 100_000); // page 2 still on its way: no page 3 asked for
        // Real sleeps give a request sent by mistake time to be answered before the count is read.
        Thread.sleep(300);
        waitForList("second page", 60);
        Thread.sleep(300);
        idle();
        // Exactly 60: page 2 was added once, and no page 3 came in while it was pending.
        assertEquals(60, grid.getAdapter().getItemCount());
        // With page 2 done, reaching the end asks for page 3, the last 20.
        grid.scrollBy(0, 100_000);
        waitUntil("third page", () -> grid.getAdapter().getItemCount() == 80);
    }

    @Test
    public void repliesThatAreNoListEndTheirRequest() throws Exception {
        openTab();
        waitForList("first page", 30);
        String browse = Constants.unSplashImageUrl;
        // Keeps the trailing "page=" so the tab can still append its page number, but aims the
        // request at a picture file, whose reply is JPEG bytes, not a list.
        String notAList = browse.replace("photos/?per_page=30&page=", "files/beach-01.jpg?page=");
        Constants.unSplashImageUrl = notAList;
        grid.scrollBy(0, 100_000);
        assertTrue(progress().isShown());
        // The bar hides when the unusable reply arrives, which ends that request.
        waitUntil("the next page's reply", () -> !progress().isShown());
        // With the real template back, leaving and reaching the end again sends a new request, so
        // the failed one no longer blocks paging.
        Constants.unSplashImageUrl = browse;
        grid.scrollBy(0, -10);
        grid.scrollBy(0, 100_000);
        assertTrue(progress().isShown()); // asked again
        waitUntil("that reply", () -> !progress().isShown());

        // The same check for the search template: a search whose reply is no list must also end
        // its request.
        Constants.unSplashImageSearchUrl = notAList;
        search("city");
        assertTrue(progress().isShown());
        waitUntil("the search's reply", () -> !progress().isShown());
    }

    @Test
    public void searchListAndBrowseList() throws Exception {
        openTab();
        waitForList("first page", 30);
        search("City");
        // the 10 matches all fit on screen, so the tab asks at once for the (empty) next page of
        // the search, which leaves the search list on show
        waitForList("matches", 10);
        assertEquals(10, grid.getAdapter().getItemCount());
        for (int i = 0; i < 10; i++) {
            assertTrue(Constants.data.get(i).getId().startsWith("city-"));
        }

        // A word with no match empties the grid and shows the no-result toast.
        search("nothing");
        waitUntil("no result", () -> "No Result Found!!!.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, grid.getAdapter().getItemCount());

        // Clearing the text brings back the browse list, 30 pictures from beach-01, after one
        // frame.
        tab.findViewById(R.id.imgClearText).performClick();
        idle();
        assertEquals("", ((EditText) tab.findViewById(R.id.etInputText)).getText().toString());
        assertEquals(30, grid.getAdapter().getItemCount());
        assertEquals("beach-01", Constants.data.get(0).getId());
    }

    @Test
    public void blankSearchesSendNothing() throws Exception {
        openTab();
        waitForList("first page", 30);
        search("city");
        waitForList("matches", 10);
        for (String blank : new String[]{"", "   "}) {
            search(blank); // sent, it would match nothing and empty the list
            // No progress bar right after the action means nothing was sent.
            assertFalse(progress().isShown());
            // A real sleep and a frame give any reply time to come; no toast and the same 10
            // matches confirm none did.
            Thread.sleep(300);
            idle();
            assertNull(ShadowToast.getTextOfLatestToast());
            assertEquals(10, grid.getAdapter().getItemCount());
        }
    }

    @Test
    public void offlineShowsNoInternetView() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Clearing the active network before openTab() makes the tab open offline: the no-internet
        // view instead of the grid, and no progress bar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openTab();
        assertTrue(tab.findViewById(R.id.noInternrt).isShown());
        assertFalse(grid.isShown());
        assertFalse(progress().isShown());
        // A search while offline only toasts and starts no request.
        search("city");
        assertEquals("No Internet Connection!!!.", ShadowToast.getTextOfLatestToast());
        assertFalse(progress().isShown());
    }

    /** The editor on a photo and its cut-out, its background panel open on the Unsplash tab. */
    private void openTab() throws Exception {
        // A 120x160 photo and a flat-coloured cut-out of the same size; the editor finds them
        // through the two preference keys.
        File photo = tmp.newFile("photo.jpg");
        File cutOut = tmp.newFile("cutout.png");
        StandIns.writePicture(photo, 120, 160, 0x000080, 0xC08080);
        StandIns.writePicture(cutOut, 120, 160, 0xC08080, 0xC08080);
        MyPreference.Companion.writeSharedPreferences(MyPreference.KEY_IMAGE_PATH, photo.getPath());
        MyPreference.Companion.writeSharedPreferences(MyPreference.KEY_IMAGE_MASK_PATH, cutOut.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmojiPreviewActivity.class)
                .putExtra("next_act", "noerror");
        editor = Robolectric.buildActivity(EmojiPreviewActivity.class, intent).setup().get();
        ImageView front = editor.findViewById(R.id.ivFrontPhoto);
        // Waits until the cut-out is loaded as a bitmap before the background panel is opened.
        waitUntil("cut-out", () -> front.getDrawable() instanceof BitmapDrawable);
        // Opens the background panel and selects its second tab, the Unsplash one; idle() lets the
        // fragment be created.
        editor.findViewById(R.id.background).performClick();
        ((TabLayout) editor.findViewById(R.id.backgroundTab)).getTabAt(1).select();
        idle();
        // The fragment is found by type among the editor's fragments; if it is missing, tab stays
        // null and the line after the loop throws.
        for (Fragment fragment : editor.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Poster_UnsplashPhotoFragment) {
                tab = fragment.getView();
            }
        }
        grid = tab.findViewById(R.id.backgroundtrading);
    }

    private void search(String word) {
        EditText input = tab.findViewById(R.id.etInputText);
        // Tap, type, then the keyboard's search action, in the order a user would.
        input.performClick();
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private View progress() {
        return tab.findViewById(R.id.progress_bar);
    }

    /**
     * Null when no holder is bound at that position, e.g. off screen after a scroll; waits that
     * read cells check for that.
     */
    private View cell(int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * A touch event sent to the view's parent, one pointer per (x, y) pair in the parent's
     * coordinates, with ids from firstId on.
     */
    private static void touch(View view, int action, int firstId, float... xy) {
        // One pointer per (x, y) pair; an odd last value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids count up from firstId, so after the first finger lifts a lone pointer with id 1
            // can be sent.
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Meta and button state 0, precision 1 on both axes, and device, edge flags, source and
        // flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        ((View) view.getParent()).dispatchTouchEvent(event);
        // The event came from MotionEvent's pool, so it is given back once dispatched.
        event.recycle();
    }

    /** One frame: the main looper runs what is due in the next 20 ms. */
    private static void idle() {
        // 20 ms is longer than one 60 Hz frame of about 16.7 ms, so at least one frame callback
        // comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Waits for the list's size, lets the tab lay it out, then waits for any page that asks for. */
    private void waitForList(String what, int size) throws InterruptedException {
        waitUntil(what, () -> grid.getAdapter().getItemCount() == size);
        // After the size is reached, one frame lays the new rows out; if they leave the end on
        // screen, as the 10 search matches do, the tab asks for another page.
        idle();
        // The bar hiding marks that request's reply, so the test goes on with no request open.
        waitUntil(what + " and what its layout asks for", () -> !progress().isShown());
    }
}
