// Stand-in written for this project, replacing the com.xiaopo.flying.sticker library.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/** Removes the current sticker when the icon is released. */
public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
