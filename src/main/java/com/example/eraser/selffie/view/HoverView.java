/*
 * Keeps an editable cut-out aligned pixel for pixel with a photo of the same size, and changes it
 * by touch. A brush erases or puts back pixels, a colour flood fill removes or restores a region,
 * and one or two fingers pan and zoom. onTouchEvent hands each event to the handler for the
 * current mode. The editing handlers change the pixel array and copy the touched area into the
 * displayed bitmap, which onDraw paints under the current pan and scale. Every finished edit first
 * pushes a full copy of the array onto a bounded undo stack and empties redo.
 */
package com.example.eraser.selffie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.example.imageblurbg.EraserActivity;
import com.example.imageblurbg.FileUtil;

import java.io.File;
import java.util.ArrayDeque;

/**
 * Shows the cut-out over the eraser screen and edits it by touch. Every edit is done on the
 * cut-out's int[] pixel array and then copied into the displayed bitmap, never through Canvas
 * drawing.
 *
 * Coordinates: the bitmap is drawn at ((viewWidth - bmWidth) / 2 + panX,
 * (viewHeight - bmHeight) / 2 + panY), scaled by scale around its top-left corner. Pixel (x, y)
 * is treated as the bitmap point (x, y), so the view point
 * (offsetX + panX + x * scale, offsetY + panY + y * scale) hits it. Pan starts at 0 and scale at
 * 1; only MOVING_MODE changes them.
 */
public class HoverView extends View {
    /**
     * Values for switchMode; with any other value touches are still consumed but change nothing.
     */
    public static final int ERASE_MODE = 0;
    public static final int UNERASE_MODE = 1;
    public static final int MAGIC_MODE = 2;
    public static final int MAGIC_MODE_RESTORE = 3;
    public static final int MOVING_MODE = 4;

    /**
     * Entries each stack keeps. Each entry is a full copy of pixels, so for a 1000 x 1000 bitmap
     * one entry is 4,000,000 bytes and both full stacks hold about 80 MB.
     */
    private static final int MAX_HISTORY = 10;
    /**
     * Bounds for the zoom; only pinch clamps scale to them.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 8f;

    private final int bmWidth;
    private final int bmHeight;
    /**
     * Integer centring offsets of the unscaled bitmap, fixed at construction; a view 1081 wide and
     * a bitmap 1000 wide give offsetX 40.
     */
    private final int offsetX;
    private final int offsetY;

    private final Bitmap cutoutBitmap;
    /**
     * Row-major ARGB state of the cut-out, index y * bmWidth + x. Every edit writes here first and
     * then copies into cutoutBitmap, and undo entries are copies of it.
     */
    private final int[] pixels;
    /**
     * Photo colours at the same indices, read by unerase and restore and never written after the
     * constructor.
     */
    private final int[] photoPixels;

    private int mode = ERASE_MODE;
    /**
     * Brush diameter in bitmap pixels; the default 60 gives a radius of 30.
     */
    private int eraseOffset = 60;
    /**
     * With 0 the magic tools take only pixels whose RGB matches the seed exactly.
     */
    private int magicThreshold = 0;

    private float panX = 0f;
    private float panY = 0f;
    private float scale = 1f;

    // Erase / unerase stroke
    private int[] strokeStart;
    /**
     * Set by brushSegment once any pixel really changes. At the end of a stroke it decides whether
     * the ACTION_DOWN snapshot in strokeStart becomes an undo entry. strokeStart is null outside a
     * stroke, so MOVE, UP or CANCEL without a DOWN do nothing.
     */
    private boolean strokeChanged;
    /**
     * Previous touch point in bitmap coordinates, the start of the next segment.
     */
    private float lastBx, lastBy;
    private boolean touching;
    /**
     * Latest touch point in view coordinates, where onDraw centres the brush ring.
     */
    private float touchX, touchY;

    // Moving mode
    private float lastMoveX, lastMoveY;
    /**
     * Finger distance and midpoint of the previous pinch event, in view coordinates; pinch
     * compares against them and then replaces them.
     */
    private float lastPinchDist;
    private float lastMidX, lastMidY;

    // Magic mode: the tap that can still be re-applied with a new threshold. magicBase is the
    // pixel state before that tap (it is also the top undo entry); null when there is none.
    private int magicDownX, magicDownY;
    /**
     * Seed and kind of the re-applicable tap; they mean something only while magicBase is
     * non-null. magicDownX and magicDownY hold the seed taken at ACTION_DOWN until the finger
     * lifts.
     */
    private int magicX, magicY;
    private boolean magicIsRestore;
    private int[] magicBase;
    // Pixels removed by the last magic erase tap, for magicRestoreBitmap()
    private int[] magicRemoved;

    /**
     * The newest state sits at the head; push and pop work there and pushBounded trims the tail.
     */
    private final ArrayDeque<int[]> undoStack = new ArrayDeque<>();
    private final ArrayDeque<int[]> redoStack = new ArrayDeque<>();

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * The ring is stroked twice at the same radius, 4 px black under 2 px white, so it shows on
     * light and dark pixels alike.
     */
    private final Paint brushOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint brushInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Both bitmaps are brought to bmWidth x bmHeight so that one index means the same pixel in
     * pixels and photoPixels. viewWidth and viewHeight only give the centring offsets.
     */
    public HoverView(Context context, Bitmap photoBitmap, int bmWidth, int bmHeight,
                     int viewWidth, int viewHeight, Bitmap cutoutBitmap) {
        super(context);
        this.bmWidth = bmWidth;
        this.bmHeight = bmHeight;
        this.offsetX = (viewWidth - bmWidth) / 2;
        this.offsetY = (viewHeight - bmHeight) / 2;

        // copy gives a mutable ARGB_8888 bitmap even when scaledTo returns the argument itself, so
        // later setPixels calls never write into the caller's bitmap.
        this.cutoutBitmap = scaledTo(cutoutBitmap, bmWidth, bmHeight).copy(Bitmap.Config.ARGB_8888, true);
        pixels = new int[bmWidth * bmHeight];
        this.cutoutBitmap.getPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
        photoPixels = new int[bmWidth * bmHeight];
        scaledTo(photoBitmap, bmWidth, bmHeight).getPixels(photoPixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);

        brushOuterPaint.setStyle(Paint.Style.STROKE);
        brushOuterPaint.setColor(Color.BLACK);
        brushOuterPaint.setStrokeWidth(4f);
        brushInnerPaint.setStyle(Paint.Style.STROKE);
        brushInnerPaint.setColor(Color.WHITE);
        brushInnerPaint.setStrokeWidth(2f);
    }

    private static Bitmap scaledTo(Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return bitmap;
        }
        // With filtering off, the resize takes the nearest pixels and blends no colours.
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /**
     * Hides the brush ring of the previous mode; strokes and magic taps already recorded are kept.
     */
    public void switchMode(int mode) {
        this.mode = mode;
        touching = false;
        invalidate();
    }

    /** Brush diameter in bitmap pixels; the brush radius is eraseOffset / 2. */
    public void setEraseOffset(int eraseOffset) {
        // Negative values become 0; then only pixels lying exactly on the stroke path change.
        this.eraseOffset = Math.max(0, eraseOffset);
        invalidate();
    }

    /** Largest allowed difference of any one RGB channel (0..255) for the magic tools. */
    public void setMagicThreshold(int magicThreshold) {
        // Only stores the value; a recorded tap is redone with it when magicEraseBitmap is called.
        this.magicThreshold = Math.max(0, magicThreshold);
    }

    public void invalidateView() {
        invalidate();
    }

    /**
     * The canvas transform applies pan and scale to the bitmap only. The ring is drawn after
     * restore in view coordinates, with the radius multiplied by scale so it matches the painted
     * area. For example, radius 30 at scale 2 gives 60 screen pixels, and the radius is never
     * below 1.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(offsetX + panX, offsetY + panY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(cutoutBitmap, 0f, 0f, bitmapPaint);
        canvas.restore();
        if (touching && (mode == ERASE_MODE || mode == UNERASE_MODE)) {
            float r = Math.max(1f, getBrushRadius() * scale);
            canvas.drawCircle(touchX, touchY, r, brushOuterPaint);
            canvas.drawCircle(touchX, touchY, r, brushInnerPaint);
        }
    }

    private float getBrushRadius() {
        return eraseOffset / 2f;
    }

    /**
     * Inverts the draw transform: with offsetX 40, panX 10 and scale 2, view x 250 becomes (250 -
     * 40 - 10) / 2 = 100. Results can lie outside the bitmap; callers that index pixels clamp or
     * reject them.
     */
    private float toBitmapX(float viewX) {
        return (viewX - offsetX - panX) / scale;
    }

    private float toBitmapY(float viewY) {
        return (viewY - offsetY - panY) / scale;
    }

    /**
     * Returns true for every event so the view keeps receiving the rest of a gesture after
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (mode) {
            case ERASE_MODE:
            case UNERASE_MODE:
                handleBrushTouch(event);
                break;
            case MAGIC_MODE:
            case MAGIC_MODE_RESTORE:
                handleMagicTouch(event);
                break;
            case MOVING_MODE:
                handleMoveTouch(event);
                break;
        }
        return true;
    }

    // ---------------------------------------------------------------- erase / unerase

    private void handleBrushTouch(MotionEvent event) {
        // The snapshot is taken before the first dab. Undo therefore returns to the state before
        // the whole stroke, and one stroke is one undo entry however many events it spans.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokeStart = pixels.clone();
                strokeChanged = false;
                touching = true;
                touchX = event.getX();
                touchY = event.getY();
                lastBx = toBitmapX(touchX);
                lastBy = toBitmapY(touchY);
                // A zero-length segment paints a dab under the finger even if it never moves.
                brushSegment(lastBx, lastBy, lastBx, lastBy);
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokeStart == null) {
                    break;
                }
                // Batched points first, so a fast stroke follows the finger's real path
                for (int h = 0; h < event.getHistorySize(); h++) {
                    brushTo(event.getHistoricalX(h), event.getHistoricalY(h));
                }
                brushTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (strokeStart == null) {
                    break;
                }
                // On CANCEL the last position is not painted, but what the stroke already changed
                // stays and can still be undone.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    brushTo(event.getX(), event.getY());
                }
                // A stroke that changed nothing, such as erasing already transparent pixels,
                // pushes no entry and so leaves the redo stack intact.
                if (strokeChanged) {
                    pushUndo(strokeStart);
                    // The recorded magic tap no longer describes the pixels, and redoing it from
                    // magicBase would drop this stroke.
                    forgetMagicTap();
                }
                strokeStart = null;
                touching = false;
                break;
        }
        invalidate();
    }

    /**
     * Moves the ring and paints from the previous bitmap point to this one, so consecutive points
     * join into one continuous band.
     */
    private void brushTo(float viewX, float viewY) {
        touchX = viewX;
        touchY = viewY;
        float bx = toBitmapX(viewX);
        float by = toBitmapY(viewY);
        brushSegment(lastBx, lastBy, bx, by);
        lastBx = bx;
        lastBy = by;
    }

    /**
     * Erases (or, in UNERASE_MODE, puts back the photo's opaque pixels in) every pixel whose
     * distance to the segment (x0,y0)-(x1,y1) is at most the brush radius. A single point is a
     * zero-length segment, so the stroke covers the whole path with no gaps between points.
     */
    private void brushSegment(float x0, float y0, float x1, float y1) {
        // The box is the segment's bounding box grown by the radius and clamped to the bitmap;
        // only its pixels are tested and copied.
        float r = getBrushRadius();
        int left = Math.max(0, (int) Math.floor(Math.min(x0, x1) - r));
        int top = Math.max(0, (int) Math.floor(Math.min(y0, y1) - r));
        int right = Math.min(bmWidth - 1, (int) Math.ceil(Math.max(x0, x1) + r));
        int bottom = Math.min(bmHeight - 1, (int) Math.ceil(Math.max(y0, y1) + r));
        // If both ends lie far off one side of the bitmap, the box is empty.
        if (left > right || top > bottom) {
            return;
        }
        float dx = x1 - x0;
        float dy = y1 - y0;
        float lengthSq = dx * dx + dy * dy;
        float rSq = r * r;
        boolean erase = mode == ERASE_MODE;
        boolean changed = false;
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                // Closest point of the segment to this pixel
                float t = lengthSq == 0f ? 0f : ((x - x0) * dx + (y - y0) * dy) / lengthSq;
                t = Math.max(0f, Math.min(1f, t));
                float ex = x - (x0 + t * dx);
                float ey = y - (y0 + t * dy);
                if (ex * ex + ey * ey > rSq) {
                    continue;
                }
                int i = y * bmWidth + x;
                // Unerase sets alpha to 255, so a restored pixel is opaque whatever the photo's
                // alpha.
                int value = erase ? Color.TRANSPARENT : (photoPixels[i] | 0xFF000000);
                // Counting only real changes keeps strokeChanged false over pixels that already
                // have the target value.
                if (pixels[i] != value) {
                    pixels[i] = value;
                    changed = true;
                }
            }
        }
        if (changed) {
            strokeChanged = true;
            // offset is the index of the box's top-left pixel; with stride bmWidth, setPixels
            // copies just the box rows into the bitmap.
            int offset = top * bmWidth + left;
            cutoutBitmap.setPixels(pixels, offset, bmWidth, left, top, right - left + 1, bottom - top + 1);
        }
    }

    // ---------------------------------------------------------------- magic wand

    private void handleMagicTouch(MotionEvent event) {
        // The seed is rounded because pixel (x, y) sits at bitmap point (x, y). MOVE is ignored
        // and CANCEL applies nothing.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                magicDownX = Math.round(toBitmapX(event.getX()));
                magicDownY = Math.round(toBitmapY(event.getY()));
                break;
            case MotionEvent.ACTION_UP:
                // The tap acts on the pixel where the finger went down
                magicTap(magicDownX, magicDownY, mode == MAGIC_MODE_RESTORE);
                invalidate();
                break;
        }
    }

    /** A new magic tap: starts from the current pixels and becomes the re-applicable tap. */
    private void magicTap(int x, int y, boolean restore) {
        // Taps off the bitmap, possible when zoomed out or panned, change nothing.
        if (x < 0 || y < 0 || x >= bmWidth || y >= bmHeight) {
            return;
        }
        // before is the fill's input and also the undo entry; applyMagic writes into pixels but
        // only reads its base.
        int[] before = pixels.clone();
        int[] removed = applyMagic(before, x, y, restore);
        // The seed did not qualify, so pixels, history and the previously recorded tap all stay as
        // they were.
        if (removed == null) {
            return;
        }
        pushUndo(before);
        magicBase = before;
        magicX = x;
        magicY = y;
        magicIsRestore = restore;
        // Restore taps record no removed list, so magicRestoreBitmap then does nothing.
        magicRemoved = restore ? null : removed;
    }

    /**
     * Re-applies the last magic tap at the current threshold. It starts again from the state
     * before that tap, so the new result replaces the old one, and the undo entry pushed by the
     * tap stays the only one. Does nothing when there is no such tap (none yet, or another edit,
     * undo or redo came after it).
     */
    public void magicEraseBitmap() {
        if (magicBase == null) {
            return;
        }
        // The seed qualified on magicBase when it was tapped, so this always applies
        int[] removed = applyMagic(magicBase, magicX, magicY, magicIsRestore);
        if (!magicIsRestore) {
            magicRemoved = removed;
        }
        redoStack.clear();
        historyChanged();
        invalidate();
    }

    /**
     * Puts back, from the photo and fully opaque, the pixels removed by the last magic erase tap.
     * Pushes an undo entry only if a pixel changed.
     */
    public void magicRestoreBitmap() {
        // Works on the current pixels, not on magicBase, so later edits outside the removed
        // indices are kept.
        if (magicRemoved == null) {
            return;
        }
        int[] before = pixels.clone();
        boolean changed = false;
        for (int i : magicRemoved) {
            int value = photoPixels[i] | 0xFF000000;
            if (pixels[i] != value) {
                pixels[i] = value;
                changed = true;
            }
        }
        magicRemoved = null;
        // Both are cleared, so neither this nor magicEraseBitmap acts again until a new tap.
        magicBase = null;
        if (changed) {
            pushUndo(before);
            // The removed pixels can be anywhere, so the whole bitmap is copied.
            cutoutBitmap.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
            invalidate();
        }
    }

    /**
     * Flood fill (4-connected) from (x, y) over base, writing the result into pixels.
     * Erase: takes non-transparent pixels whose cut-out colour is within the threshold of the
     * seed's cut-out colour and makes them transparent. Restore: takes fully transparent pixels
     * whose photo colour is within the threshold of the seed's photo colour and sets them to the
     * opaque photo pixel. Returns the indices changed, or null (pixels untouched) when the seed
     * pixel does not qualify.
     */
    private int[] applyMagic(int[] base, int x, int y, boolean restore) {
        int seed = y * bmWidth + x;
        boolean seedTransparent = Color.alpha(base[seed]) == 0;
        // Erase needs a seed that is not fully transparent and restore one that is; otherwise the
        // fill would start from a pixel it may not change.
        if (restore != seedTransparent) {
            return null;
        }
        // Restore compares photo colours, since the region it grows is transparent in the cut-out.
        int[] colours = restore ? photoPixels : base;
        int seedColour = colours[seed];

        // Resetting pixels to base first means a fill redone from magicBase replaces the earlier
        // result instead of adding to it.
        System.arraycopy(base, 0, pixels, 0, pixels.length);
        boolean[] visited = new boolean[pixels.length];
        // Every index enters the queue at most once because visit marks it. A queue as long as the
        // bitmap therefore never overflows, and queue[0..tail) ends up holding exactly the changed
        // indices.
        int[] queue = new int[pixels.length];
        int head = 0;
        int tail = 0;
        queue[tail++] = seed;
        visited[seed] = true;
        while (head < tail) {
            int i = queue[head++];
            pixels[i] = restore ? (photoPixels[i] | 0xFF000000) : Color.TRANSPARENT;
            // Neighbours are checked against the row edges so the fill never wraps from the end of
            // one row to the start of the next.
            int px = i % bmWidth;
            int py = i / bmWidth;
            if (px > 0) tail = visit(i - 1, base, colours, seedColour, restore, visited, queue, tail);
            if (px < bmWidth - 1) tail = visit(i + 1, base, colours, seedColour, restore, visited, queue, tail);
            if (py > 0) tail = visit(i - bmWidth, base, colours, seedColour, restore, visited, queue, tail);
            if (py < bmHeight - 1) tail = visit(i + bmWidth, base, colours, seedColour, restore, visited, queue, tail);
        }
        int[] changed = new int[tail];
        System.arraycopy(queue, 0, changed, 0, tail);
        cutoutBitmap.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
        return changed;
    }

    /**
     * A pixel is marked only once it qualifies. A rejected one may be tested again from another
     * neighbour and gets the same answer, since the test looks only at the pixel and the seed.
     */
    private int visit(int i, int[] base, int[] colours, int seedColour, boolean restore,
                      boolean[] visited, int[] queue, int tail) {
        if (visited[i]) {
            return tail;
        }
        boolean transparent = Color.alpha(base[i]) == 0;
        // Each pixel is compared with the seed, not with its neighbour, so the fill cannot creep
        // along a gradient. With threshold 10 and seed RGB (100,100,100), (108,95,100) has
        // distance 8 and joins, while (111,100,100) has 11 and does not.
        if (transparent != restore || colourDistance(colours[i], seedColour) > magicThreshold) {
            return tail;
        }
        visited[i] = true;
        queue[tail] = i;
        return tail + 1;
    }

    /** Largest difference of the red, green and blue channels (alpha ignored), 0..255. */
    private static int colourDistance(int a, int b) {
        int dr = Math.abs(Color.red(a) - Color.red(b));
        int dg = Math.abs(Color.green(a) - Color.green(b));
        int db = Math.abs(Color.blue(a) - Color.blue(b));
        return Math.max(dr, Math.max(dg, db));
    }

    /**
     * Makes magicEraseBitmap do nothing until the next tap.
     */
    private void forgetMagicTap() {
        magicBase = null;
    }

    // ---------------------------------------------------------------- moving mode

    private void handleMoveTouch(MotionEvent event) {
        // One finger pans by the movement since the last event; two or more fingers pinch, and
        // only the first two pointers count.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMoveX = event.getX();
                lastMoveY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() >= 2) {
                    startPinch(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    pinch(event);
                } else {
                    // The bitmap moves by exactly the finger's movement since the last event.
                    panX += event.getX() - lastMoveX;
                    panY += event.getY() - lastMoveY;
                    lastMoveX = event.getX();
                    lastMoveY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // Carry on with the finger(s) that stay down, without a jump
                int up = event.getActionIndex();
                // Three or more fingers before the lift leave at least two, and the pinch is
                // measured again from two of them. Otherwise the one finger left becomes the pan
                // reference.
                if (event.getPointerCount() > 2) {
                    startPinch(event, up);
                } else {
                    int remaining = up == 0 ? 1 : 0;
                    lastMoveX = event.getX(remaining);
                    lastMoveY = event.getY(remaining);
                }
                break;
            }
        }
    }

    private void startPinch(MotionEvent event) {
        startPinch(event, -1);
    }

    /** Remembers the distance and midpoint of the first two pointers, skipping index skip. */
    private void startPinch(MotionEvent event, int skip) {
        // Picks the first two indices other than skip: skip 0 gives 1 and 2, skip 1 gives 0 and 2,
        // and -1 gives 0 and 1.
        int a = skip == 0 ? 1 : 0;
        int b = (skip == 0 || skip == 1) ? 2 : 1;
        lastPinchDist = distance(event, a, b);
        lastMidX = (event.getX(a) + event.getX(b)) / 2f;
        lastMidY = (event.getY(a) + event.getY(b)) / 2f;
    }

    /** Zooms by the change of finger distance, keeping the bitmap point under the midpoint. */
    private void pinch(MotionEvent event) {
        float dist = distance(event, 0, 1);
        float midX = (event.getX(0) + event.getX(1)) / 2f;
        float midY = (event.getY(0) + event.getY(1)) / 2f;
        float newScale = scale;
        // A zero distance, with two pointers at one spot, would divide by zero or collapse the
        // scale, so the scale is then kept.
        if (lastPinchDist > 0f && dist > 0f) {
            newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * dist / lastPinchDist));
        }
        // The bitmap point under the old midpoint is found with the old pan and scale, then pan is
        // set so that point lies under the new midpoint. Example: with offsets and pan 0 and scale
        // 1, old midpoint x 100 gives bx 100. If the distance doubles and the midpoint moves to
        // 120, scale becomes 2 and panX 120 - 200 = -80, so view x 120 maps back to bitmap x 100.
        float bx = toBitmapX(lastMidX);
        float by = toBitmapY(lastMidY);
        scale = newScale;
        panX = midX - offsetX - bx * scale;
        panY = midY - offsetY - by * scale;
        lastPinchDist = dist;
        lastMidX = midX;
        lastMidY = midY;
    }

    private static float distance(MotionEvent event, int a, int b) {
        float dx = event.getX(a) - event.getX(b);
        float dy = event.getY(a) - event.getY(b);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    // ---------------------------------------------------------------- undo / redo

    /** Saves the state before an edit; a new edit makes the redo history invalid. */
    private void pushUndo(int[] state) {
        // pushBounded keeps at most MAX_HISTORY entries, so the oldest undo state is lost first.
        pushBounded(undoStack, state);
        redoStack.clear();
        historyChanged();
    }

    /** Lets the eraser screen that created this view refresh its undo and redo buttons. */
    private void historyChanged() {
        // With any other context the history still changes but no buttons are refreshed.
        if (getContext() instanceof EraserActivity) {
            ((EraserActivity) getContext()).updateUndoButton();
            ((EraserActivity) getContext()).updateRedoButton();
        }
    }

    /**
     * Undo and redo share step with the stacks swapped, so each step can be reversed by the other.
     */
    public void undo() {
        step(undoStack, redoStack);
    }

    public void redo() {
        step(redoStack, undoStack);
    }

    /** Goes back to the state on top of from, keeping the current one on to. */
    private void step(ArrayDeque<int[]> from, ArrayDeque<int[]> to) {
        if (from.isEmpty()) {
            return;
        }
        // The current state is saved on the opposite stack before the popped one is applied.
        pushBounded(to, pixels.clone());
        restoreState(from.pop());
    }

    /**
     * Newest at the head, overflow dropped from the tail: the eleventh push removes the oldest
     * entry.
     */
    private static void pushBounded(ArrayDeque<int[]> stack, int[] state) {
        stack.push(state);
        while (stack.size() > MAX_HISTORY) {
            stack.removeLast();
        }
    }

    /**
     * The recorded magic tap is forgotten because the restored pixels are no longer its result.
     */
    private void restoreState(int[] state) {
        System.arraycopy(state, 0, pixels, 0, pixels.length);
        cutoutBitmap.setPixels(pixels, 0, bmWidth, 0, 0, bmWidth, bmHeight);
        forgetMagicTap();
        invalidate();
    }

    public boolean checkUndoEnable() {
        return !undoStack.isEmpty();
    }

    public boolean checkRedoEnable() {
        return !redoStack.isEmpty();
    }

    // ---------------------------------------------------------------- save

    /** Writes the current cut-out as a PNG under the hidden ".AutoEmoji" folder. */
    public String save() {
        // cutoutBitmap mirrors pixels after every edit, so the file holds the current state; the
        // returned path is that of the file FileUtil chose.
        File file = FileUtil.getNewFilePng(getContext(), ".AutoEmoji");
        FileUtil.saveImageToGalleryPng(file, cutoutBitmap);
        return file.getAbsolutePath();
    }
}
