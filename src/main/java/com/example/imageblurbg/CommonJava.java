/*
 * Two bitmap helpers. The first stretches a bitmap to an exact size. The second returns a new
 * ARGB_8888 copy of the original in which every pixel with a transparent or missing mask pixel is
 * cleared to 0, which is fully transparent.
 */
package com.example.imageblurbg;

import android.graphics.Bitmap;

public class CommonJava {

    /**
     * The result is exactly newWidth x newHeight with no aspect ratio kept. Filter false means
     * nearest-pixel sampling, so an enlarged picture shows hard pixel edges.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }

    /**
     * Keeps the original's pixels where the mask's pixel at the same place is not fully
     * transparent and makes the rest transparent. The result has the original's size; mask
     * pixels beyond it are ignored and a smaller mask leaves the rest transparent.
     */
    public static Bitmap clipMask(Bitmap original, Bitmap mask) {
        int width = original.getWidth();
        int height = original.getHeight();
        int[] pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();
        int[] maskPixels = new int[maskWidth * maskHeight];
        mask.getPixels(maskPixels, 0, maskWidth, 0, 0, maskWidth, maskHeight);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The unsigned shift leaves only the mask pixel's alpha, 0 to 255. Even alpha 1
                // keeps the original's pixel.
                boolean inMask = x < maskWidth && y < maskHeight && (maskPixels[y * maskWidth + x] >>> 24) != 0;
                if (!inMask) {
                    pixels[y * width + x] = 0;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
