/*
 * Robolectric tests on a 360x640 dp xhdpi screen. Before each test, fresh pictures and unsplash
 * folders are made under a temporary folder and filled by StandIns.makePictures. StandIns.start is
 * then given them with stubs/ads, and the camera and storage permissions are granted. StandIns are
 * stopped after each test. Subclasses use waitUntil to step the main looper and nextStarted to
 * read launched activities.
 */
package com.example.imageblurbg;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.example.imageblurbg.AdsModel.AppUtils;
import com.example.imageblurbg.host.StandIns;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every stand-in up on loopback, the app's permissions granted, the ad state of a fresh start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    protected StandIns standIns;
    protected File pictures;
    protected File unsplash;

    @Before
    public void startStandIns() throws Exception {
        pictures = tmp.newFolder("pictures");
        unsplash = tmp.newFolder("unsplash");
        StandIns.makePictures(pictures, unsplash);
        // stubs/ads is resolved against the working directory of the test run.
        standIns = StandIns.start(new File("stubs/ads").getAbsoluteFile(), unsplash, pictures);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // These fields are static, so without this reset one test's values would carry into the
        // next in the same JVM.
        AppUtils.appManageArrayList = new ArrayList<>();
        AppUtils.IdentifyActivity = "";
    }

    @After
    public void stopStandIns() throws Exception {
        standIns.stop();
    }

    /**
     * Lets 16 ms frames pass on the main looper until the condition holds (network and Glide work
     * on other threads; the editor's frames run only as the clock moves).
     */
    protected static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        boolean held = condition.getAsBoolean();
        // At most 3000 rounds of 16 ms looper time and a 10 ms real sleep, which is 48 s of looper
        // time and at least 30 s of wall time, before the assertion fails.
        for (int i = 0; i < 3000 && !held; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
            // The real sleep gives other threads time to finish, since idling the looper only
            // moves its clock.
            Thread.sleep(10);
            held = condition.getAsBoolean();
        }
        assertTrue("timed out waiting for " + what, held);
    }

    /** The next activity the given one started, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
