package com.example.imageblurbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends AppTestBase {

    @Test
    public void startOpensHomeWithItsControls() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
        for (int id : new int[]{R.id.ll_start, R.id.lin_my_creation, R.id.ll_moreapp, R.id.img_privacy}) {
            View control = home.findViewById(id);
            assertTrue(control.isShown() && control.hasOnClickListeners());
        }
    }
}
