/*
 * Drives Home under Robolectric to check its buttons, its ad config fetch, the popups, the rating
 * prompt, the trending apps screen and the exit dialog. Before each test, a fresh ViraniPrefUtils
 * is opened over the app's preferences and the static ad counter is reset. The config comes from
 * standIns.adConfig, either the shipped stub file or an edited copy written by serveConfig.
 * Fetches run on AsyncTask's serial executor, so tests wait either by counting response broadcasts
 * or by queuing a marker task behind the fetches. Static state such as AppUtils.appManageArrayList
 * and the Utils fields is shared by every Home the tests open.
 */
package com.example.imageblurbg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.PatternMatcher;
import android.widget.GridView;
import android.widget.TextView;

import com.example.imageblurbg.AdsModel.AppManage;
import com.example.imageblurbg.AdsModel.AppUtils;
import com.example.imageblurbg.AdsModel.TradingAppActivity;
import com.example.imageblurbg.AdsModel.ViraniPrefUtils;
import com.example.imageblurbg.CustomGalleryModule.Poster_ImageAlbumActivity;
import com.example.imageblurbg.utils.Utils;
import com.example.others.MyPreference;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Home's controls, the ad config fetch, popups, rate, trending apps and the exit dialog. */
public class HomeAdsTest extends AppTestBase {

    private Application app;
    /**
     * Reads and writes the same preferences the app uses, so the tests can check what a fetch
     * stored and can seed values.
     */
    private ViraniPrefUtils prefs;

    @Before
    public void freshAdState() {
        app = RuntimeEnvironment.getApplication();
        prefs = new ViraniPrefUtils(app);
        // Utils.ads_cnt is static and does not belong to any activity, so it is zeroed here to
        // keep one test's count out of the next.
        Utils.ads_cnt = 0;
    }

    private ActivityController<FirstActivity> openHome() {
        // Uses the package's launch intent, so Home opens as it would from the launcher; setup()
        // runs it through create, start and resume and makes it visible.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(FirstActivity.class, launch).setup();
    }

    private int responses() {
        int n = 0;
        // The shadow keeps every broadcast sent during the test, so this count only grows, and
        // callers compare it before and after an action.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ((app.getPackageName() + ".response").equals(sent.getAction())) {
                n++;
            }
        }
        return n;
    }

    /** Opens Home and waits until its config fetch has broadcast its response. */
    private FirstActivity openHomeWithConfig() throws Exception {
        // Taking the count before Home opens means the wait ends only on this open's response, not
        // on one sent earlier.
        int before = responses();
        FirstActivity home = openHome().get();
        waitUntil("the ad config", () -> responses() > before);
        return home;
    }

    /** Waits until every fetch started so far has ended (they run one at a time, in order). */
    private static void waitForFetches() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one after another in the order they were queued, so this
        // marker runs only once every fetch queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitUntil("the fetches", done::get);
    }

    /** Serves the shipped config with changes, from a folder of this test's own. */
    private void serveConfig(JSONObject config) throws Exception {
        // A new folder on each call keeps an earlier edited config out of the way; an empty folder
        // has no config file, which the 404 case below relies on.
        File folder = tmp.newFolder();
        Files.write(new File(folder, app.getPackageName() + ".json").toPath(),
                config.toString().getBytes(StandardCharsets.UTF_8));
        standIns.adConfig.setFolder(folder);
    }

    /**
     * The path is relative, so it resolves against the working directory the tests run from.
     */
    private static JSONObject shippedConfig() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(
                new File("stubs/ads/com.example.imageblurbg.json").toPath()), StandardCharsets.UTF_8));
    }

    private static Dialog shownDialog() {
        // getLatestDialog still returns a dialog after it has been dismissed, so only a showing
        // dialog counts, and null means none is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void homeButtonsReachTheirScreens() throws Exception {
        FirstActivity home = openHome().get();

        home.findViewById(R.id.ll_start).performClick();
        // Runs the main looper's posted work so the click's broadcast and the start of the next
        // activity go through before the checks.
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                sent -> (app.getPackageName() + ".FirstActivityStart_event").equals(sent.getAction())));
        ShadowActivity.IntentForResult albums = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Poster_ImageAlbumActivity.class.getName(), albums.intent.getComponent().getClassName());
        // The album picker is started for a result with request code 1245, and Home later handles
        // the picked picture under that code.
        assertEquals(1245, albums.requestCode);

        home.findViewById(R.id.lin_my_creation).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MyCreation.class.getName(), nextStarted(home).getComponent().getClassName());

        home.findViewById(R.id.img_privacy).performClick();
        Intent privacy = nextStarted(home);
        assertEquals(PrivacyPolicy.class.getName(), privacy.getComponent().getClassName());
        // Builds the privacy screen from the exact intent Home sent, so any extras it carries
        // reach the screen.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get();
        assertEquals(app.getString(R.string.privacy_policy_text),
                ((TextView) policy.findViewById(R.id.txtPrivacy)).getText().toString());
        policy.findViewById(R.id.btn_back).performClick();
        assertTrue(policy.isFinishing());

        // More apps: the developer's store page; with no app for it, a store search by app name.
        home.findViewById(R.id.ll_moreapp).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                nextStarted(home).getDataString());
        // The store search screen is registered for https VIEW intents on the store host whose
        // path starts with /store/search.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.Search");
        IntentFilter search = new IntentFilter(Intent.ACTION_VIEW);
        search.addCategory(Intent.CATEGORY_DEFAULT);
        search.addDataScheme("https");
        search.addDataAuthority("play.google.com", null);
        search.addDataPath("/store/search", PatternMatcher.PATTERN_PREFIX);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, search);
        // With activity checks on, starting an intent that nothing resolves throws; the developer
        // page therefore fails, and only the registered search URL can be opened.
        shadowOf(app).checkActivities(true);
        home.findViewById(R.id.ll_moreapp).performClick();
        assertEquals("https://play.google.com/store/search?q=pub:" + app.getString(R.string.app_name),
                nextStarted(home).getDataString());
    }

    @Test
    public void aClosedHomeNoLongerAnswersItsEvents() throws Exception {
        ActivityController<FirstActivity> closed = openHome();
        // The first Home is fully torn down before a second one opens, so any event it had
        // registered for must no longer reach it.
        closed.pause().stop().destroy();
        FirstActivity home = openHome().get();
        home.findViewById(R.id.lin_my_creation).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MyCreation.class.getName(), nextStarted(home).getComponent().getClassName());
        // Only the live Home may react to the click; the destroyed one has started nothing.
        assertNull(nextStarted(closed.get()));
    }

    @Test
    public void configFetchFillsListAndPreferences() throws Exception {
        openHomeWithConfig();
        // Waiting for the queue to drain ensures no second fetch is still pending when the
        // responses are counted.
        waitForFetches();
        assertEquals("one fetch per Home open", 1, responses());

        assertEquals(1, AppUtils.appManageArrayList.size());
        AppManage config = AppUtils.appManageArrayList.get(0);
        assertEquals("com.example.imageblurbg", config.getApp_Details().getApp_id());
        assertEquals(1, config.getFlags().getShow_rate().getValue());
        assertEquals("Example Photo Collage", config.getPopup_Ads().get(0).getApp_name());
        assertEquals(2, config.getTrending_Apps().size());
        // A two-entry ad sequence is stored as its text, with the position at 0 and the total at
        // 2, its entry count.
        assertEquals("g,u", prefs.getString(AppUtils.AdsType));
        assertEquals(0, prefs.getInt(AppUtils.AdsPosition, -1));
        assertEquals(2, prefs.getInt(AppUtils.AdsTotalPosition, -1));
        assertEquals(1, prefs.getInt(AppUtils.Priority, -1));
        // var_rate takes the text form of Flags.show_rate, which has the value 1 in the config.
        assertEquals("1", AppUtils.var_rate);
    }

    @Test
    public void popupShowsOnLaterHomeOpenAndOnReturnFromShare() throws Exception {
        ActivityController<FirstActivity> first = openHome();
        // The first Home opens before any config exists, so the wait is on the shared list being
        // filled rather than on a broadcast.
        waitUntil("the ad config", () -> !AppUtils.appManageArrayList.isEmpty());
        assertNull("no config yet when the first Home opened", shownDialog());

        // A later Home open shows a popup from the fetched config; close dismisses it.
        FirstActivity later = openHome().get();
        Dialog popup = shownDialog();
        assertNotNull(popup);
        assertEquals("Example Photo Collage", ((TextView) popup.findViewById(R.id.txtTitle)).getText().toString());
        popup.findViewById(R.id.img_close).performClick();
        assertFalse(popup.isShowing());
        // Finishing the later Home leaves only the first one to receive Share's return.
        later.finish();

        // Share's Home button brings the first Home back, which then shows a popup once.
        Utils.str_act = "EmojiPreviewActivity";
        // The first Home is paused and stopped as if Share covered it; newIntent then hands the
        // same instance the intent Share sent.
        first.pause().stop();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        share.findViewById(R.id.llHome).performClick();
        Intent back = nextStarted(share);
        assertEquals(FirstActivity.class.getName(), back.getComponent().getClassName());
        first.newIntent(back).start().resume();
        popup = shownDialog();
        assertNotNull(popup);
        // Showing the popup on return leaves the ad counter at 0.
        assertEquals(0, Utils.ads_cnt);
        // btnFree opens the store page of the app named in the popup and dismisses the popup.
        popup.findViewById(R.id.btnFree).performClick();
        Intent rate = nextStarted(first.get());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.photocollage", rate.getDataString());
        assertFalse(popup.isShowing());
        first.pause().resume();
        // A second pause and resume without a new intent must not bring the popup back.
        assertNull("only one popup per return", shownDialog());
    }

    @Test
    public void backOpensTrendingAppsWhoseExitContinueFinishesIt() throws Exception {
        FirstActivity home = openHomeWithConfig();
        // With trending apps in the config, back opens the trending screen instead of the exit
        // dialog.
        home.onBackPressed();
        Intent trendingIntent = nextStarted(home);
        assertEquals(TradingAppActivity.class.getName(), trendingIntent.getComponent().getClassName());

        TradingAppActivity trending = Robolectric.buildActivity(TradingAppActivity.class, trendingIntent).setup().get();
        GridView grid = trending.findViewById(R.id.albumGridView);
        // The grid has one cell for each of the config's two Trending_Apps, and position 1 is the
        // second of them.
        assertEquals(2, grid.getAdapter().getCount());
        TextView name = grid.getAdapter().getView(1, null, grid).findViewById(R.id.text_view_album_name);
        assertEquals("Example Text on Photo", name.getText().toString());
        // Clicks position 1 without a view; the store page for that entry is expected to open.
        grid.performItemClick(null, 1, 1);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.textonphoto",
                nextStarted(trending).getDataString());

        trending.onBackPressed();
        Dialog exit = shownDialog();
        assertNotNull(exit);
        exit.findViewById(R.id.btnContinue).performClick();
        assertFalse(exit.isShowing());
        assertTrue(trending.isFinishing());
    }

    @Test
    public void backWithoutTrendingAppsAsksToExitAndContinueStays() throws Exception {
        JSONObject config = shippedConfig();
        // Same config as shipped, but with an empty trending list, which makes back take the exit
        // dialog path.
        config.put("Trending_Apps", new JSONArray());
        serveConfig(config);
        FirstActivity home = openHomeWithConfig();

        home.onBackPressed();
        // Nothing starts, so the exit dialog is shown instead of the trending screen.
        assertNull(nextStarted(home));
        Dialog exit = shownDialog();
        assertNotNull(exit.findViewById(R.id.closeApp));
        exit.findViewById(R.id.btnRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                nextStarted(home).getDataString());
        // On Home, continue only dismisses the dialog and leaves Home running, unlike on the
        // trending screen.
        exit.findViewById(R.id.btnContinue).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void editorAsksForARatingUntilRated() throws Exception {
        // The config is fetched first, so the rating flag has a value by the time the editor
        // opens.
        openHomeWithConfig();
        // The editor takes its picture from this preference; it points at a camera picture in the
        // test pictures folder.
        MyPreference.Companion.writeSharedPreferences("KEY_IMAGE_PATH",
                new File(pictures, "Camera/camera_01.jpg").getAbsolutePath());
        Intent open = new Intent(app, EmojiPreviewActivity.class).putExtra("next_act", "witherror");

        // Resumed but not laid out: the editor's layout pass is the editor's own concern.
        EmojiPreviewActivity editor = Robolectric.buildActivity(EmojiPreviewActivity.class, open)
                .create().start().postCreate(null).resume().get();
        Dialog rate = shownDialog();
        assertNotNull(rate.findViewById(R.id.rel_rateit));
        rate.findViewById(R.id.rel_rateit).performClick();
        // Tapping rate stores isRated as 1 and opens the app's own store page.
        assertEquals(1, prefs.getInt(AppUtils.isRated, 0));
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                nextStarted(editor).getDataString());
        assertFalse(rate.isShowing());

        // A second editor that has been created only shows no prompt once isRated is 1.
        Robolectric.buildActivity(EmojiPreviewActivity.class, open).create();
        assertNull("rated: no more asking", shownDialog());
    }

    /** ads_sequence: a list is stored with its length; empty or missing falls back to "g"; so does a 404. */
    @Test
    public void adSequenceBranchesOfTheParser() throws Exception {
        FirstActivity home = openHomeWithConfig();
        // Each row holds the ads_sequence value (null removes the key), the AdsType that should be
        // stored and the AdsTotalPosition that should be stored; for example, "g,u,f" is stored as
        // is with 3, while "" and a missing key both store "g" with 1.
        String[][] cases = {{"g,u,f", "g,u,f", "3"}, {"", "g", "1"}, {null, "g", "1"}};
        for (String[] each : cases) {
            JSONObject config = shippedConfig();
            if (each[0] == null) {
                config.getJSONObject("Flags").remove("ads_sequence");
            } else {
                config.getJSONObject("Flags").getJSONObject("ads_sequence").put("value", each[0]);
            }
            serveConfig(config);
            int before = responses();
            // Calls the fetch again on the same Home; each successful fetch broadcasts one
            // response.
            home.getAppManageData();
            waitUntil("the config with " + each[0], () -> responses() > before);
            assertEquals(each[1], prefs.getString(AppUtils.AdsType));
            assertEquals(0, prefs.getInt(AppUtils.AdsPosition, -1));
            assertEquals(Integer.parseInt(each[2]), prefs.getInt(AppUtils.AdsTotalPosition, -1));
        }

        // An unknown app id (404): no response, the defaults stay and the last list is kept.
        standIns.adConfig.setFolder(tmp.newFolder());
        AppManage kept = AppUtils.appManageArrayList.get(0);
        int before = responses();
        home.getAppManageData();
        waitForFetches();
        // A failed fetch broadcasts nothing.
        assertEquals(before, responses());
        // "g" and 1 are what the last loop case stored, and a failed fetch does not overwrite
        // them.
        assertEquals("g", prefs.getString(AppUtils.AdsType));
        assertEquals(1, prefs.getInt(AppUtils.AdsTotalPosition, -1));
        // The very same object is still first in the list, so a failed fetch does not replace the
        // list.
        assertSame(kept, AppUtils.appManageArrayList.get(0));
    }

    /** getNextAds moves through the sequence and wraps to its start; getNextLoadAds only peeks. */
    @Test
    public void adSequenceRotatesAndWraps() throws Exception {
        JSONObject config = shippedConfig();
        config.getJSONObject("Flags").getJSONObject("ads_sequence").put("value", "g,u,f");
        serveConfig(config);
        FirstActivity home = openHomeWithConfig();

        StringBuilder shown = new StringBuilder();
        // Each round peeks and then advances, so the two values must match; from position 0 this
        // gives g, u, f and then wraps to g, leaving the position at 1.
        for (int i = 0; i < 4; i++) {
            String peek = AppUtils.getNextLoadAds(home);
            String next = AppUtils.getNextAds(home);
            assertEquals(peek, next);
            shown.append(next);
        }
        assertEquals("gufg", shown.toString());
        assertEquals(1, prefs.getInt(AppUtils.AdsPosition, -1));

        // Home's buttons take their turn too: My Creation consumes "u" and still opens its screen.
        home.findViewById(R.id.lin_my_creation).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(MyCreation.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals("f", AppUtils.getNextLoadAds(home));

        // An empty stored sequence falls back to "g".
        prefs.putString(AppUtils.AdsType, "");
        assertEquals("g", AppUtils.getNextAds(home));
    }
}
