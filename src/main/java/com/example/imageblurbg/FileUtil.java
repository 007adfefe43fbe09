/*
 * Picks where pictures go and writes them there. getFolder chooses Pictures/<name> when external
 * storage is mounted and the app's private files folder otherwise. getNewFile names a new file in
 * that folder from the current time, and saveImageToGallery compresses a bitmap into it.
 * TrimBitmap crops a bitmap to its visible area.
 */
package com.example.imageblurbg;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files the app writes: the cut-outs under the hidden ".AutoEmoji" folder and the saved
 * creations under a folder named after the app, both in the public Pictures folder.
 */
public class FileUtil {

    public static boolean isSDAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getFolderName(String name) {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()
                + File.separator + name;
    }

    /** The folder of that name in Pictures, or the app's own files folder without storage. */
    public static File getFolder(Context context, String folderName) {
        // The fallback ignores folderName, so without mounted storage every folder name maps to
        // the same private folder.
        return isSDAvailable() ? new File(getFolderName(folderName)) : context.getFilesDir();
    }

    private static File getNewFile(Context context, String folderName, String extension) {
        File folder = getFolder(context, folderName);
        // mkdirs also creates missing parents. Its result is not checked, so a folder that can't
        // be made only shows up as the write failing later.
        folder.mkdirs();
        // Names come from the current milliseconds, as IMG_<millis>.jpg. Two calls in the same
        // millisecond give the same name, and the second write replaces the first.
        return new File(folder, "IMG_" + System.currentTimeMillis() + extension);
    }

    public static File getNewFile(Context context, String folderName) {
        return getNewFile(context, folderName, ".jpg");
    }

    public static File getNewFilePng(Context context, String folderName) {
        return getNewFile(context, folderName, ".png");
    }

    /** Writes the bitmap as JPEG, or as PNG when isPng is true. */
    public static void saveImageToGallery(Context context, File file, Bitmap bitmap, boolean isPng) {
        try (OutputStream out = new FileOutputStream(file)) {
            // 100 is the highest JPEG quality, and PNG is lossless whatever the quality.
            // try-with-resources closes the stream even when compress or the write fails.
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Writes the bitmap as PNG, which keeps its transparent pixels. */
    public static void saveImageToGalleryPng(File file, Bitmap bitmap) {
        // saveImageToGallery never reads its context, which is why null can be passed here.
        saveImageToGallery(null, file, bitmap, true);
    }

    /**
     * Crops away the rows and columns at the edges whose pixels are all fully transparent. A
     * bitmap with no opaque pixel is returned as it is.
     */
    public static Bitmap TrimBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The bounds start inverted so that the first visible pixel sets all four. E.g. a 4x4
        // bitmap whose only visible pixels are at (1,2) and (2,3) ends with left 1, right 2, top 2
        // and bottom 3, and is cropped to 2x2.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right stays -1 only when no pixel has any alpha.
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
