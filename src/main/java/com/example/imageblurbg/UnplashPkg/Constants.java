/*
 * Holds process-wide shared state for the Unsplash picker: the static photo list the adapter
 * shows, request URLs that expect a page number or search term appended, request and status codes,
 * and a decoder for content Uris. getBitmapFromUri opens the Uri, reads its bounds, decodes a
 * subsampled bitmap, then scales and EXIF-rotates it in one copy. All non-final fields are mutable
 * statics, so every caller in the process sees the same values.
 */
package com.example.imageblurbg.UnplashPkg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.example.imageblurbg.utils.ExifUtils;
import com.example.imageblurbg.utils.ImageUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

public class Constants {
    /**
     * Backs Poster_TradingAdapter, which reads it by index and uses its size as the item count;
     * after changing it, the adapter must be notified.
     */
    public static ArrayList<UnSplashImage> data = new ArrayList<>();
    /**
     * The URL ends in "page=", so the caller appends the page number; results come 30 per page,
     * newest first.
     */
    public static String unSplashImageUrl = "https://api.unsplash.com/photos/?client_id=YOUR_UNSPLASH_CLIENT_ID&per_page=30&order_by=latest&page=";
    /**
     * The search term is appended after "query="; results also come 30 per page.
     */
    public static String unSplashImageSearchUrl = "https://api.unsplash.com/search/photos?client_id=YOUR_UNSPLASH_CLIENT_ID&per_page=30&query=";

    /**
     * Used as a Preferenc key: the adapter reads the storage folder with
     * preferenc.getString(sdcardPath).
     */
    public static String sdcardPath;
    public static String UsingEditorOpen = "UsingEditorOpen";
    public static String[] background_photo = {"Gallery", "Unsplash"};
    public static Bitmap bitmap;
    public static String backgroundHalfURL = "http://assets.example/Sticker/Background/";

    public static String offlineData = "offlineData";
    public static String bucketID = "bucketID", bucketName = "bucketName";

    public static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage.png";
    public static Uri sourceUri, destinationUri;

    public static final int PERMISSION_REQUEST_CODE = 1000;
    public static final int PERMISSION_GRANTED = 1001;

    public static final int FETCH_STARTED = 2001;

    public static final int FETCH_COMPLETED = 2002;

    public static final int ERROR = 2005;

    // Decodes the image downscaled to the larger of width/height and applies its EXIF rotation.
    public static Bitmap getBitmapFromUri(final Context context, final Uri uri, final float width, final float height) throws IOException {
        try {
            final ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass decodes only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            final BitmapFactory.Options scaler = new BitmapFactory.Options();
            // The cap is the larger target side, e.g. width 1080 and height 1920 give maxSize
            // 1920; ImageUtils picks the sample size from the source dimensions and this cap.
            final int maxSize = (int) ((width > height) ? width : height);
            scaler.inSampleSize = ImageUtils.getClosestResampleSize(options.outWidth, options.outHeight, maxSize);

            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, scaler);

            final Matrix matrix = new Matrix();
            // Subsampling can leave a side above the cap, so a scale matrix shrinks the bitmap to
            // the size ImageUtils computes, e.g. a 2400-pixel-wide result is scaled by
            // res.outWidth / 2400.
            if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
                BitmapFactory.Options res = ImageUtils.getResampling(bitmap.getWidth(), bitmap.getHeight(), maxSize);

                final float scalerWidth = (float) res.outWidth / bitmap.getWidth();
                final float scalerHeight = (float) res.outHeight / bitmap.getHeight();
                matrix.postScale(scalerWidth, scalerHeight);
            }
            String realPathFromURI = ImageUtils.getRealPathFromURI(uri, context);
            // EXIF rotation is read only above API level 4.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
                int exifRotation = ExifUtils.getExifRotation(realPathFromURI);
                if (exifRotation != 0) {
                    matrix.postRotate((float) exifRotation);
                }
            }
            // Scale and EXIF rotation are applied together in one filtered copy.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            parcelFileDescriptor.close();
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

}
