/*
 * Copies the bitmap's pixels into an array and blurs them between that array and one buffer of the
 * same size, so memory stays at two arrays whatever the radius. Each pass blurs rows from pixels
 * into buffer, then columns from buffer back into pixels, leaving the result in pixels. The result
 * goes into a new ARGB_8888 bitmap, and the input bitmap is not changed.
 */
package com.example.imageblurbg;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a picture on its pixel array: two passes of a box blur of the given radius, each
 * horizontal then vertical, which comes close to a Gaussian blur.
 */
public class BlurBuilder {
    private static final int PASSES = 2;

    public static Bitmap blur(Context context, Bitmap image, float blurRadius) {
        int width = image.getWidth();
        int height = image.getHeight();
        // The radius is at least 1: 0.4 rounds to 0 and becomes 1.
        int radius = Math.max(1, Math.round(blurRadius));
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < PASSES; pass++) {
            // For rows, length is width, with neighbours 1 apart and rows width apart. Columns
            // swap these: length is height, with neighbours width apart and columns 1 apart.
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each line's pixels over a window of radius pixels on each side, the window being
     * clamped at the line's ends. A line runs over length pixels step apart, and lines start
     * lineStep apart, so the same code blurs rows and columns.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            // Running channel sums of the current window and the number of pixels in it.
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // The first window covers pixels 0..radius. A radius longer than the line, such as 5
            // on a 3-pixel line, sums just 0..2.
            for (int i = 0; i <= Math.min(radius, length - 1); i++) {
                int p = in[start + i * step];
                // Alpha is shifted with >>> because >> would sign-extend and make opaque alpha
                // negative.
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                count++;
            }
            for (int i = 0; i < length; i++) {
                // Dividing by count, which is smaller near the ends, averages edge pixels over the
                // samples that exist instead of padding.
                out[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                // After pixel i is written, the window slides: pixel i - radius leaves and i +
                // radius + 1 enters. With radius 2 on a 5-pixel line the windows are 0..2, 0..3,
                // 0..4, 1..4 and 2..4.
                int leaving = i - radius;
                if (leaving >= 0) {
                    int p = in[start + leaving * step];
                    a -= p >>> 24; r -= (p >> 16) & 0xFF; g -= (p >> 8) & 0xFF; b -= p & 0xFF;
                    count--;
                }
                int entering = i + radius + 1;
                if (entering < length) {
                    int p = in[start + entering * step];
                    a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
                    count++;
                }
            }
        }
    }
}
