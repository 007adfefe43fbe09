// Stand-in written for this project, replacing the com.xiaopo.flying.sticker library.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that draws its children and then a stack of stickers on top. The current
 * sticker gets a border and the icons at its corners. One finger drags a sticker; the icons
 * delete, flip, or scale and rotate it.
 */
public class StickerView extends FrameLayout {

    /** Callbacks for what the user does with the stickers. */
    public interface OnStickerOperationListener {
        void onStickerAdded(Sticker sticker);

        void onStickerClicked(Sticker sticker);

        void onStickerDeleted(Sticker sticker);

        void onStickerDragFinished(Sticker sticker);

        void onStickerZoomFinished(Sticker sticker);

        void onStickerFlipped(Sticker sticker);

        void onStickerDoubleTapped(Sticker sticker);
    }

    private static final float ICON_RADIUS_DP = 14f;
    private static final float BORDER_WIDTH_DP = 1.5f;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    // Stickers added before the view had a size; they are centred once it has one.
    private final List<Sticker> waitingForSize = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;

    private Sticker currentSticker;
    private OnStickerOperationListener listener;
    private boolean locked;
    private boolean constrained;

    // State of the gesture in progress.
    private int mode = MODE_NONE;
    private BitmapStickerIcon activeIcon;
    private final Matrix downMatrix = new Matrix();
    private float downX;
    private float downY;
    private boolean moved;

    // The last tap that ended a click, for double-tap detection.
    private Sticker lastClickedSticker;
    private long lastClickUpTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        iconRadius = ICON_RADIUS_DP * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, BORDER_WIDTH_DP, context.getResources().getDisplayMetrics()));
        iconPaint.setColor(Color.argb(160, 0, 0, 0));
    }

    // ---- public API ----

    /** Adds the sticker on top, centres it (shrunk to fit if larger than the view), selects it. */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            placeInCenter(sticker);
        } else {
            sticker.getMatrix().reset();
            waitingForSize.add(sticker);
        }
        currentSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    /**
     * Puts the new sticker where the current one is and selects it. With needStayState the new
     * sticker keeps the old one's scale, rotation, flip and centre; otherwise it is centred.
     * Returns false (and changes nothing) when there is no current sticker.
     */
    public boolean replace(Sticker sticker, boolean needStayState) {
        if (currentSticker == null || sticker == null) {
            return false;
        }
        Sticker old = currentSticker;
        if (needStayState) {
            PointF oldCenter = old.getMappedCenterPoint();
            sticker.getMatrix().set(old.getMatrix());
            PointF newCenter = sticker.getMappedCenterPoint();
            sticker.getMatrix().postTranslate(oldCenter.x - newCenter.x, oldCenter.y - newCenter.y);
        } else if (getWidth() > 0 && getHeight() > 0) {
            placeInCenter(sticker);
        } else {
            sticker.getMatrix().reset();
            waitingForSize.add(sticker);
        }
        waitingForSize.remove(old);
        stickers.set(stickers.indexOf(old), sticker);
        currentSticker = sticker;
        if (lastClickedSticker == old) {
            lastClickedSticker = null;
        }
        invalidate();
        return true;
    }

    /** The selected sticker, or null when none is selected. */
    public Sticker getCurrentSticker() {
        return currentSticker;
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        if (icons != null) {
            this.icons.addAll(icons);
        }
        invalidate();
    }

    /** A locked view ignores touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** When constrained, dragging cannot move a sticker's centre out of the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    // ---- used by the icon events ----

    OnStickerOperationListener getOnStickerOperationListener() {
        return listener;
    }

    boolean removeCurrentSticker() {
        Sticker removed = currentSticker;
        if (removed == null) {
            return false;
        }
        stickers.remove(removed);
        waitingForSize.remove(removed);
        currentSticker = null;
        if (lastClickedSticker == removed) {
            lastClickedSticker = null;
        }
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        invalidate();
        return true;
    }

    // ---- layout and drawing ----

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            for (Sticker sticker : waitingForSize) {
                placeInCenter(sticker);
            }
            waitingForSize.clear();
        }
    }

    private void placeInCenter(Sticker sticker) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float width = Math.max(1, sticker.getWidth());
        float height = Math.max(1, sticker.getHeight());
        // The scale is capped at 1, so a sticker that fits keeps its own size: a 200x100 sticker
        // in a 1000x1000 view stays 200x100. The library's StickerView instead scales every added
        // sticker to half of the largest size that fits the view.
        float scale = Math.min(1f, Math.min(viewWidth / width, viewHeight / height));
        Matrix matrix = sticker.getMatrix();
        matrix.reset();
        matrix.postTranslate((viewWidth - width) / 2f, (viewHeight - height) / 2f);
        matrix.postScale(scale, scale, viewWidth / 2f, viewHeight / 2f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (currentSticker != null && !locked) {
            float[] c = currentSticker.getMappedCorners();
            // Corners are left-top, right-top, left-bottom, right-bottom.
            canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
            canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
            canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
            canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
            positionIcons();
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, iconRadius, iconPaint);
            }
        }
    }

    private void positionIcons() {
        if (currentSticker == null) {
            return;
        }
        float[] corners = currentSticker.getMappedCorners();
        for (BitmapStickerIcon icon : icons) {
            int corner = Math.max(0, Math.min(3, icon.getGravity()));
            icon.x = corners[corner * 2];
            icon.y = corners[corner * 2 + 1];
        }
    }

    // ---- touch ----

    private BitmapStickerIcon findIconAt(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        positionIcons();
        for (BitmapStickerIcon icon : icons) {
            if (icon.contains(x, y, iconRadius)) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under the point, or null. */
    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Takes the gesture from the children when it starts on a sticker or an icon. A press that
     * misses them clears the selection and is left to the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (findIconAt(x, y) != null || findStickerAt(x, y) != null) {
                return true;
            }
            if (currentSticker != null) {
                currentSticker = null;
                invalidate();
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                onMove(event);
                return mode != MODE_NONE;
            case MotionEvent.ACTION_UP:
                onUp(event);
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                activeIcon = null;
                return true;
            // A second finger's ACTION_POINTER_DOWN ends up here and starts nothing, so this stub
            // has no two-finger pinch. The library's StickerView scales and rotates the current
            // sticker with two fingers.
            default:
                return mode != MODE_NONE;
        }
    }

    private boolean onDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        downX = x;
        downY = y;
        moved = false;
        activeIcon = null;
        mode = MODE_NONE;

        BitmapStickerIcon icon = findIconAt(x, y);
        if (icon != null && icon.getIconEvent() != null) {
            activeIcon = icon;
            mode = MODE_ICON;
            icon.getIconEvent().onActionDown(this, event);
            invalidate();
            return true;
        }

        Sticker hit = findStickerAt(x, y);
        if (hit == null) {
            currentSticker = null;
            invalidate();
            return false;
        }
        currentSticker = hit;
        downMatrix.set(hit.getMatrix());
        mode = MODE_DRAG;
        invalidate();
        return true;
    }

    private void onMove(MotionEvent event) {
        if (mode == MODE_ICON) {
            activeIcon.getIconEvent().onActionMove(this, event);
        } else if (mode == MODE_DRAG && currentSticker != null) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (!moved && Math.hypot(dx, dy) > touchSlop) {
                moved = true;
            }
            if (moved) {
                currentSticker.getMatrix().set(downMatrix);
                currentSticker.getMatrix().postTranslate(dx, dy);
                if (constrained) {
                    keepCenterInside(currentSticker);
                }
                invalidate();
            }
        }
    }

    private void onUp(MotionEvent event) {
        if (mode == MODE_ICON) {
            activeIcon.getIconEvent().onActionUp(this, event);
        } else if (mode == MODE_DRAG && currentSticker != null) {
            if (moved) {
                lastClickedSticker = null;
                if (listener != null) {
                    listener.onStickerDragFinished(currentSticker);
                }
            } else {
                onTap(event);
            }
        }
        mode = MODE_NONE;
        activeIcon = null;
        invalidate();
    }

    /** Every tap is a click; a second tap on the same sticker soon enough is also a double tap. */
    private void onTap(MotionEvent event) {
        Sticker sticker = currentSticker;
        boolean doubleTap = sticker == lastClickedSticker
                && event.getDownTime() - lastClickUpTime <= ViewConfiguration.getDoubleTapTimeout();
        if (listener != null) {
            listener.onStickerClicked(sticker);
        }
        if (doubleTap) {
            lastClickedSticker = null;
            if (listener != null) {
                listener.onStickerDoubleTapped(sticker);
            }
        } else {
            lastClickedSticker = sticker;
            lastClickUpTime = event.getEventTime();
        }
    }

    private void keepCenterInside(Sticker sticker) {
        PointF center = sticker.getMappedCenterPoint();
        float x = Math.max(0, Math.min(getWidth(), center.x));
        float y = Math.max(0, Math.min(getHeight(), center.y));
        sticker.getMatrix().postTranslate(x - center.x, y - center.y);
    }
}
