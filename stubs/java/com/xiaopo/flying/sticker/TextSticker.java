// Stand-in written for this project, replacing the com.xiaopo.flying.sticker library.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * A sticker that shows (possibly multi-line) text. Its size is the laid-out text plus a small
 * padding. Changing the text, alignment or typeface lays it out again before the next use.
 */
public class TextSticker extends Sticker {

    private static final float DEFAULT_TEXT_SIZE_SP = 32f;
    private static final float PADDING_DP = 4f;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int padding;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;
    private boolean layoutStale = true;
    private int width;
    private int height;

    public TextSticker(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        paint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP, metrics));
        paint.setColor(Color.BLACK);
        padding = Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, metrics));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layoutStale = true;
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment == null ? Layout.Alignment.ALIGN_CENTER : alignment;
        layoutStale = true;
    }

    /** A null typeface means the default one. */
    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layoutStale = true;
    }

    /** Lays the text out and sizes the sticker to it. */
    public void resizeText() {
        // In this stub the font size never changes and the sticker takes the size of the laid-out
        // text. The library's TextSticker takes its size from its background drawable, and its
        // resizeText shrinks the font until the text fits that box.
        String shown = text.isEmpty() ? " " : text;
        float widest = 0;
        for (String line : shown.split("\n", -1)) {
            widest = Math.max(widest, paint.measureText(line));
        }
        int textWidth = Math.max(1, (int) Math.ceil(widest));
        layout = StaticLayout.Builder.obtain(shown, 0, shown.length(), paint, textWidth)
                .setAlignment(alignment)
                .setIncludePad(true)
                .build();
        width = textWidth + 2 * padding;
        height = Math.max(1, layout.getHeight()) + 2 * padding;
        layoutStale = false;
    }

    private void ensureLayout() {
        if (layoutStale || layout == null) {
            resizeText();
        }
    }

    @Override
    public int getWidth() {
        ensureLayout();
        return width;
    }

    @Override
    public int getHeight() {
        ensureLayout();
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        ensureLayout();
        canvas.save();
        canvas.concat(getMatrix());
        canvas.translate(padding, padding);
        layout.draw(canvas);
        canvas.restore();
    }
}
