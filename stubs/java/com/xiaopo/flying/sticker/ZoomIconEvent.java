// Stand-in written for this project, replacing the com.xiaopo.flying.sticker library.
package com.xiaopo.flying.sticker;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Dragging the icon scales and rotates the current sticker around its centre: the scale follows
 * the finger's distance from the centre, the rotation follows its angle.
 */
public class ZoomIconEvent implements StickerIconEvent {

    private final Matrix downMatrix = new Matrix();
    private PointF center;
    private float downDistance;
    private float downAngle;

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            center = null;
            return;
        }
        downMatrix.set(sticker.getMatrix());
        center = sticker.getMappedCenterPoint();
        downDistance = distance(event);
        downAngle = angle(event);
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        if (sticker == null || center == null || downDistance < 1f) {
            return;
        }
        float scale = distance(event) / downDistance;
        float degrees = (float) Math.toDegrees(angle(event) - downAngle);
        Matrix matrix = sticker.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(scale, scale, center.x, center.y);
        matrix.postRotate(degrees, center.x, center.y);
        stickerView.invalidate();
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        Sticker sticker = stickerView.getCurrentSticker();
        center = null;
        if (sticker == null) {
            return;
        }
        StickerView.OnStickerOperationListener listener = stickerView.getOnStickerOperationListener();
        if (listener != null) {
            listener.onStickerZoomFinished(sticker);
        }
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX() - center.x, event.getY() - center.y);
    }

    private float angle(MotionEvent event) {
        return (float) Math.atan2(event.getY() - center.y, event.getX() - center.x);
    }
}
