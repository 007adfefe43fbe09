/*
 * Each effect builds a ColorMatrix and sets it as the view's colour filter. It replaces any
 * earlier filter instead of adding to it, so effect 3 after effect 2 shows only the invert. The
 * matrices come from five builders, matrix, saturation, scale, offset and contrast, and concat
 * chains two of them. A filter only changes drawing, so the bitmap's pixels are untouched.
 */
package com.example.imageblurbg.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's photo effects, each a colour filter on an ImageView: the same call serves the
 * background, the cut-out and the effect's thumbnail. applyEffectNone clears the filter.
 */
public class Effects {

    public static void applyEffectNone(ImageView imageView) {
        imageView.clearColorFilter();
    }

    /** Grey scale. */
    public static void applyEffect1(ImageView imageView) {
        apply(imageView, saturation(0f));
    }

    /** Sepia. */
    public static void applyEffect2(ImageView imageView) {
        // Each output channel mixes all three inputs. Pure red 255 gives red 100, green 89 and
        // blue 69. White's red would be about 345 and is clamped to 255.
        apply(imageView, matrix(0.393f, 0.769f, 0.189f, 0f, 0.349f, 0.686f, 0.168f, 0f, 0.272f, 0.534f, 0.131f, 0f));
    }

    /** Invert. */
    public static void applyEffect3(ImageView imageView) {
        // Each colour channel becomes 255 minus itself, e.g. red 200 turns into 55.
        apply(imageView, matrix(-1f, 0f, 0f, 255f, 0f, -1f, 0f, 255f, 0f, 0f, -1f, 255f));
    }

    /** Warm. */
    public static void applyEffect4(ImageView imageView) {
        apply(imageView, scale(1.2f, 1.05f, 0.85f));
    }

    /** Cool. */
    public static void applyEffect5(ImageView imageView) {
        apply(imageView, scale(0.85f, 1.0f, 1.2f));
    }

    /** Strong saturation. */
    public static void applyEffect6(ImageView imageView) {
        apply(imageView, saturation(1.8f));
    }

    /** Soft saturation. */
    public static void applyEffect7(ImageView imageView) {
        apply(imageView, saturation(0.5f));
    }

    /** High contrast. */
    public static void applyEffect8(ImageView imageView) {
        apply(imageView, contrast(1.5f));
    }

    /** Low contrast. */
    public static void applyEffect9(ImageView imageView) {
        apply(imageView, contrast(0.7f));
    }

    /** Brighter. */
    public static void applyEffect10(ImageView imageView) {
        // Adds 40 to every colour channel, with clamping at the top, e.g. 100 becomes 140 and 230
        // becomes 255.
        apply(imageView, offset(40f));
    }

    /** Darker. */
    public static void applyEffect11(ImageView imageView) {
        apply(imageView, offset(-40f));
    }

    /** Red tint. */
    public static void applyEffect12(ImageView imageView) {
        apply(imageView, scale(1.3f, 0.9f, 0.9f));
    }

    /** Green tint. */
    public static void applyEffect13(ImageView imageView) {
        apply(imageView, scale(0.9f, 1.3f, 0.9f));
    }

    /** Blue tint. */
    public static void applyEffect14(ImageView imageView) {
        apply(imageView, scale(0.9f, 0.9f, 1.3f));
    }

    /** Vintage. */
    public static void applyEffect15(ImageView imageView) {
        apply(imageView, matrix(0.6f, 0.3f, 0.1f, 20f, 0.2f, 0.6f, 0.1f, 10f, 0.2f, 0.2f, 0.5f, 0f));
    }

    /** Black and white with contrast. */
    public static void applyEffect16(ImageView imageView) {
        // concat applies the saturation first, so the contrast works on the grey value. E.g. grey
        // 100 becomes 128 + 1.6 x (100 - 128) = 83.2.
        apply(imageView, concat(saturation(0f), contrast(1.6f)));
    }

    /** Cross process. */
    public static void applyEffect17(ImageView imageView) {
        apply(imageView, matrix(1.1f, 0f, 0f, 0f, 0f, 1.1f, 0f, -10f, 0f, 0f, 0.8f, 30f));
    }

    /** Polaroid. */
    public static void applyEffect18(ImageView imageView) {
        apply(imageView, matrix(1.44f, -0.13f, -0.11f, -20f, -0.07f, 1.33f, -0.1f, -20f, -0.12f, -0.13f, 1.3f, -20f));
    }

    /** Swap red and blue. */
    public static void applyEffect19(ImageView imageView) {
        apply(imageView, matrix(0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f));
    }

    /** Faded. */
    public static void applyEffect20(ImageView imageView) {
        // Colours are first softened, then squeezed toward the middle: 0 becomes 40 and 255
        // becomes 244.
        apply(imageView, concat(saturation(0.6f), matrix(0.8f, 0f, 0f, 40f, 0f, 0.8f, 0f, 40f, 0f, 0f, 0.8f, 40f)));
    }

    /** Golden. */
    public static void applyEffect21(ImageView imageView) {
        apply(imageView, concat(saturation(0.7f), scale(1.25f, 1.1f, 0.7f)));
    }

    /** Night. */
    public static void applyEffect22(ImageView imageView) {
        apply(imageView, concat(contrast(1.3f), scale(0.7f, 0.8f, 1.1f)));
    }

    private static void apply(ImageView imageView, ColorMatrix colorMatrix) {
        // A new filter object is made on each call, and setColorFilter replaces whatever filter
        // the view had.
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
    }

    /** Rows for red, green and blue: three factors and an offset each; alpha is kept. */
    private static ColorMatrix matrix(float rr, float rg, float rb, float ro,
                                      float gr, float gg, float gb, float go,
                                      float br, float bg, float bb, float bo) {
        // ColorMatrix is 4x5 in row order. Each row gives one output channel as a*R + b*G + c*B +
        // d*A + e, and the result is clamped to 0..255.
        return new ColorMatrix(new float[]{
                rr, rg, rb, 0f, ro,
                gr, gg, gb, 0f, go,
                br, bg, bb, 0f, bo,
                0f, 0f, 0f, 1f, 0f});
    }

    /**
     * setSaturation(0) gives grey by luminance weights, 1 leaves colours as they are, and values
     * above 1 push them further from grey.
     */
    private static ColorMatrix saturation(float saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(saturation);
        return colorMatrix;
    }

    private static ColorMatrix scale(float red, float green, float blue) {
        return matrix(red, 0f, 0f, 0f, 0f, green, 0f, 0f, 0f, 0f, blue, 0f);
    }

    private static ColorMatrix offset(float offset) {
        return matrix(1f, 0f, 0f, offset, 0f, 1f, 0f, offset, 0f, 0f, 1f, offset);
    }

    /** Scales each channel around the middle grey 128. */
    private static ColorMatrix contrast(float contrast) {
        // The offset keeps 128 fixed. With contrast 1.5 the offset is -64, so 128 stays 128, 200
        // becomes 236 and 50 becomes 11.
        float offset = 128f * (1f - contrast);
        return matrix(contrast, 0f, 0f, offset, 0f, contrast, 0f, offset, 0f, 0f, contrast, offset);
    }

    private static ColorMatrix concat(ColorMatrix first, ColorMatrix second) {
        // preConcat makes the result second x first, so a colour passes through first and then
        // second. That is why the copy starts from second.
        ColorMatrix colorMatrix = new ColorMatrix(second);
        colorMatrix.preConcat(first);
        return colorMatrix;
    }
}
