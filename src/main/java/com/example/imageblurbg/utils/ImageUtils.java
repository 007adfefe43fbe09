/*
 * Size arithmetic for loading and scaling pictures, plus a lookup from a Uri to a file path
 * through the media store's DATA column. getClosestResampleSize gives a power of two for sampling,
 * getResampling a target size, and resizeBitmap scales for real.
 */
package com.example.imageblurbg.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

    /** Scales the bitmap to fit inside width x height, keeping its aspect ratio. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // The smaller ratio makes the tighter side fit. E.g. 4000x3000 into 1000x1000 gives ratio
        // 0.25 and 1000x750.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int newWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int newHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /** The largest power-of-two sample size that keeps both sides at least maxDim where they were. */
    public static int getClosestResampleSize(int width, int height, int maxDim) {
        int max = Math.max(width, height);
        int resample = 1;
        // Only the longer side is tested. E.g. 4000x3000 with maxDim 1000: 4000/2 and 4000/4 are
        // at least 1000 but 4000/8 is 500, so 4 is returned.
        while (max / (resample * 2) >= maxDim) {
            resample *= 2;
        }
        return resample;
    }

    /** The size that fits width x height inside maxDim on its longer side, in outWidth/outHeight. */
    public static BitmapFactory.Options getResampling(int width, int height, int maxDim) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This scales up as well as down, e.g. 400x300 with maxDim 1000 gives 1000x750. The
        // options carry only these two numbers.
        float scale = (float) maxDim / Math.max(width, height);
        options.outWidth = Math.round(width * scale);
        options.outHeight = Math.round(height * scale);
        return options;
    }

    /** The file path of a content or file Uri; null when the media store doesn't know it. */
    public static String getRealPathFromURI(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor. A result without a DATA column throws from
        // getColumnIndexOrThrow, which is caught and gives null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }
}
