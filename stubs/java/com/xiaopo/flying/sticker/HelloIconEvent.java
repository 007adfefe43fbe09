// Stand-in written for this project, replacing the com.xiaopo.flying.sticker library.
package com.xiaopo.flying.sticker;

import android.util.Log;
import android.view.MotionEvent;

/** Does nothing but log; handy as a placeholder icon action. */
public class HelloIconEvent implements StickerIconEvent {

    private static final String TAG = "HelloIconEvent";

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        Log.d(TAG, "onActionDown");
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Log.d(TAG, "onActionUp: hello");
    }
}
