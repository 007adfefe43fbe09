// The host's part of the start (Robolectric stands in for the device): brings up every stand-in
// on loopback, grants the app's permissions as a user would, opens the manifest's launcher
// activity and writes a PNG of its screen.
// Run: mvn -q test-compile exec:exec@start [-Dscreenshot.out=FILE] [-Dgraphics.mode=NATIVE]
package com.example.imageblurbg.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class AppStart {

    public static void main(String[] args) {
        System.setProperty("screenshot.out", args.length > 0 ? args[0] : "target/screen.png");
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Screen {
        @Test
        public void start() throws Exception {
            File out = new File(System.getProperty("screenshot.out")).getAbsoluteFile();
            File data = new File(out.getParentFile(), "start-data");
            File pictures = new File(data, "pictures");
            File unsplash = new File(data, "unsplash");
            if (!pictures.isDirectory()) {
                StandIns.makePictures(pictures, unsplash);
            }
            StandIns standIns = StandIns.start(new File("stubs/ads").getAbsoluteFile(), unsplash, pictures);
            try {
                Application app = RuntimeEnvironment.getApplication();
                shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                @SuppressWarnings("unchecked")
                Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
                Activity activity = Robolectric.buildActivity(home, launch).setup().get();
                for (int i = 0; i < 200; i++) { // the ad config arrives on a background thread
                    shadowOf(getMainLooper()).idle();
                    Thread.sleep(10);
                }
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                out.getParentFile().mkdirs();
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                }
                System.out.println("started " + home.getName() + "; screen saved to " + out);
            } finally {
                standIns.stop();
            }
        }
    }
}
