/*
 * Reads only the orientation tag and maps the three pure rotations to degrees. Mirrored
 * orientations and a file that throws IOException both give 0, so a caller can rotate by the
 * result without further checks.
 */
package com.example.imageblurbg.utils;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifUtils {

    /** The rotation in degrees that the picture's EXIF orientation asks for; 0 when unknown. */
    public static int getExifRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            // A missing tag reads as ORIENTATION_NORMAL, which also ends in 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
