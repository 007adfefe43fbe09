/*
 * draw paints the frame's background and children onto a new ARGB_8888 bitmap. Areas that nothing
 * covers stay transparent.
 */
package com.example.others;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The editor's picture frame; createBitmap draws what it shows into a bitmap of its size. */
public class CustomFrameLayout extends FrameLayout {

    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Bitmap createBitmap() {
        // Before the first layout the width and height are 0, which Bitmap.createBitmap rejects.
        // The floor of 1 gives an empty 1x1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
