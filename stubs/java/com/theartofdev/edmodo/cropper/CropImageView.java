// Stand-in written for this project, replacing CropImageView of the
// com.theartofdev.edmodo.cropper library: shows a picture with a fixed crop window over it.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class CropImageView extends View {

    /** When the grid of thirds is drawn inside the crop window. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint guidePaint = new Paint();
    private Bitmap bitmap;
    private Rect cropRect;
    private Guidelines guidelines = Guidelines.ON_TOUCH;

    public CropImageView(Context context) {
        super(context);
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(0xFFFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(1);
    }

    /** Shows the picture with the crop window inset by paddingRatio of its width and height. */
    void setImage(Bitmap bitmap, float paddingRatio) {
        this.bitmap = bitmap;
        int insetX = Math.round(paddingRatio * bitmap.getWidth());
        int insetY = Math.round(paddingRatio * bitmap.getHeight());
        cropRect = new Rect(insetX, insetY, bitmap.getWidth() - insetX, bitmap.getHeight() - insetY);
        invalidate();
    }

    void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The picture's pixels inside the crop window, as a new bitmap. */
    Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Fit the whole picture into the view, centred.
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2f;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2f;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, matrix, null);

        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF window = new RectF(cropRect);
        matrix.mapRect(image);
        matrix.mapRect(window);

        // Darken the picture outside the window.
        canvas.drawRect(image.left, image.top, image.right, window.top, dimPaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, dimPaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, dimPaint);

        // The window can't be moved in this stand-in, so ON_TOUCH never shows the grid.
        if (guidelines == Guidelines.ON) {
            float thirdW = window.width() / 3f;
            float thirdH = window.height() / 3f;
            for (int i = 1; i <= 2; i++) {
                canvas.drawLine(window.left + i * thirdW, window.top, window.left + i * thirdW, window.bottom, guidePaint);
                canvas.drawLine(window.left, window.top + i * thirdH, window.right, window.top + i * thirdH, guidePaint);
            }
        }
        canvas.drawRect(window, borderPaint);
    }
}
