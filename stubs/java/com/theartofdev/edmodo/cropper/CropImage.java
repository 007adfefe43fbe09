// Stand-in written for this project, replacing the com.theartofdev.edmodo.cropper library
// (Android Image Cropper): starts the crop screen and reads its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CropImage {

    /** Request code used by {@link ActivityBuilder#start(Activity)}. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE_URI = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_PADDING_RATIO = "CROP_IMAGE_EXTRA_PADDING_RATIO";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_MENU_ICON_COLOR = "CROP_IMAGE_EXTRA_MENU_ICON_COLOR";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** Starts building a crop screen for the picture at the given Uri. */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The result of the crop screen, or null when the Intent carries none (e.g. cancelled). */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        String uri = data.getStringExtra(EXTRA_RESULT_URI);
        if (uri == null) {
            return null;
        }
        return new ActivityResult(Uri.parse(uri));
    }

    public static final class ActivityBuilder {
        private final Uri source;
        private float paddingRatio = 0.1f;
        private CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
        private int menuIconColor = 0xFF000000;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Inset of the crop window on each side, as a share of the picture's width/height. */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float ratio) {
            if (ratio < 0 || ratio >= 0.5f) {
                throw new IllegalArgumentException("padding ratio must be in [0, 0.5)");
            }
            this.paddingRatio = ratio;
            return this;
        }

        /** Text colour of the crop screen's buttons. */
        public ActivityBuilder setActivityMenuIconColor(int color) {
            this.menuIconColor = color;
            return this;
        }

        /** This crop screen offers no flipping at all, so there is nothing to switch. */
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            this.guidelines = guidelines;
            return this;
        }

        /** Opens the crop screen; the result comes back with request code 203. */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        private Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            intent.putExtra(EXTRA_SOURCE_URI, source.toString());
            intent.putExtra(EXTRA_PADDING_RATIO, paddingRatio);
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            intent.putExtra(EXTRA_MENU_ICON_COLOR, menuIconColor);
            return intent;
        }
    }

    public static final class ActivityResult {
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        /** A file Uri of the cropped PNG. */
        public Uri getUri() {
            return uri;
        }
    }
}
