/*
 * All gesture state lives in the fields, so one listener must not serve two views touched at the
 * same time. DOWN and POINTER_UP record the finger a drag measures from. POINTER_DOWN records the
 * two fingers' starting distance and angle with the view's scale and rotation. MOVE then either
 * drags or sets scale and rotation against that start.
 */
package com.example.imageblurbg.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger; with two fingers it also scales and rotates it by the
 * change in the fingers' distance and angle. The fingers are followed in the parent's coordinates
 * (the event's are the view's own, which turn and scale with it).
 */
public class MultiTouchListener implements View.OnTouchListener {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;

    private float lastX, lastY;
    private float startDistance, startAngle, startScale, startRotation;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                remember(inParent(view, event, 0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(view, event);
                startAngle = angle(view, event);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                float[] finger = inParent(view, event, 0);
                // The two-finger branch runs only while a start is recorded with a non-zero
                // distance, which also keeps the division below from dividing by zero.
                if (event.getPointerCount() >= 2 && startDistance > 0) {
                    // Scale is the starting scale times the change in finger distance, clamped.
                    // E.g. fingers 100 px apart at scale 1 that move to 300 px apart give 3; 2000
                    // px apart would give 20, which is held at 10.
                    float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, startScale * distance(view, event) / startDistance));
                    // atan2 jumps from 180 to -180. An angle going from 170 to -170 adds -340
                    // degrees, which looks the same as 20.
                    float rotation = startRotation + angle(view, event) - startAngle;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setRotation(rotation);
                } else {
                    // Both the finger positions and the translation are in the parent's frame. So
                    // a turned or scaled view follows the finger exactly: a finger moving from x
                    // 100 to 130 adds 30.
                    view.setTranslationX(view.getTranslationX() + finger[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + finger[1] - lastY);
                }
                remember(finger);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // With zero, the finger that stays down drags again until a new second finger
                // records a new start.
                startDistance = 0;
                // the move goes on from a finger that stays down
                remember(inParent(view, event, event.getActionIndex() == 0 ? 1 : 0));
                break;
        }
        // Returning true consumes every event, so the view's own onTouchEvent, and with it its
        // click handling, never runs.
        return true;
    }

    private void remember(float[] finger) {
        lastX = finger[0];
        lastY = finger[1];
    }

    /** Pointer index's position in the parent, relative to the view's layout position. */
    private static float[] inParent(View view, MotionEvent event, int index) {
        float[] point = {event.getX(index), event.getY(index)};
        // getMatrix holds the view's translation, scale and rotation about its pivot, so this maps
        // the view's own coordinates into the parent's.
        view.getMatrix().mapPoints(point);
        return point;
    }

    private static float distance(View view, MotionEvent event) {
        float[] first = inParent(view, event, 0);
        float[] second = inParent(view, event, 1);
        return (float) Math.hypot(second[0] - first[0], second[1] - first[1]);
    }

    private static float angle(View view, MotionEvent event) {
        float[] first = inParent(view, event, 0);
        float[] second = inParent(view, event, 1);
        return (float) Math.toDegrees(Math.atan2(second[1] - first[1], second[0] - first[0]));
    }
}
