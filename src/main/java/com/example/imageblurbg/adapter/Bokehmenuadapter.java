/*
 * Lists overlay images read from the assets under foldername, with row 0 standing for "none" and
 * showing a fixed icon instead of images.get(0). Tapping a row decodes its asset, stretches it to
 * the current size of EmojiPreviewActivity.ss_overlay, keeps the result in over_lay_btmp and shows
 * it with the opacity panel visible. Row 0 clears the overlay and hides that panel. Every bind
 * installs a fresh listener on the shared seekopacity slider, so only the most recently bound
 * row's listener is active. It sets the overlay alpha from the progress and redraws image_btmp at
 * the view's current size.
 */
package com.example.imageblurbg.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.imageblurbg.EmojiPreviewActivity;
import com.example.imageblurbg.R;

import java.io.InputStream;
import java.util.ArrayList;

public class Bokehmenuadapter extends RecyclerView.Adapter<Bokehmenuadapter.MyViewHolder> {
    /**
     * Shared result of every asset decode; each call overwrites it, and it is null until the first
     * successful decode.
     */
    Bitmap bitmap1;
    Bitmap image_btmp;
    Drawable df;
    ArrayList<String> images;
    Activity activity;
    String foldername;

    public Bokehmenuadapter(String foldername, ArrayList<String> images, EmojiPreviewActivity activity) {
        this.images = images;
        this.activity = activity;
        this.foldername = foldername;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bokeh_menu, viewGroup, false);
        return new MyViewHolder(inflate);
    }

    // On failure the previously decoded bitmap is returned
    public Bitmap getBitmapFromAssets(String path) {
        try {
            InputStream stream = this.activity.getAssets().open(path);
            this.bitmap1 = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (Exception e) {
            e.getMessage();
        }
        return this.bitmap1;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int position) {
        if (position == 0) {
            myViewHolder.imgLogo.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_none));
        } else {
            // The asset is decoded again on every bind. image_btmp is left to the chosen row.
            myViewHolder.imgLogo.setImageBitmap(getBitmapFromAssets(this.foldername + this.images.get(position)));
        }
        myViewHolder.rootview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (position == 0) {
                    // Only the image and the panel change here; over_lay_btmp and image_btmp keep
                    // the last choice.
                    EmojiPreviewActivity.ss_overlay.setImageBitmap(null);
                    EmojiPreviewActivity.lay_Opacity.setVisibility(View.INVISIBLE);
                    return;
                }
                EmojiPreviewActivity.lay_Opacity.setVisibility(View.VISIBLE);
                // image_btmp keeps the chosen row's asset for the opacity slider.
                image_btmp = getBitmapFromAssets(foldername + images.get(position));
                Log.e("width_height2", EmojiPreviewActivity.ss_overlay.getHeight() + "   " + EmojiPreviewActivity.ss_overlay.getWidth());
                Log.e("origwidth_origheight", image_btmp.getWidth() + "  " + image_btmp.getHeight());
                // Reads the view's size at click time, so the overlay is laid out only once
                // ss_overlay has been measured.
                EmojiPreviewActivity.over_lay_btmp = scaleBitmap(image_btmp, EmojiPreviewActivity.ss_overlay.getWidth(), EmojiPreviewActivity.ss_overlay.getHeight());
                EmojiPreviewActivity.ss_overlay.setImageBitmap(EmojiPreviewActivity.over_lay_btmp);
            }
        });
        // Replaces any listener set by an earlier bind, and its progress handler reads only
        // image_btmp and the view, not this row's position.
        EmojiPreviewActivity.seekopacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EmojiPreviewActivity.ss_overlay.setAlpha(EmojiPreviewActivity.seekopacity.getProgress());
                // This rescales image_btmp, the asset chosen in this list; before a choice the
                // overlay on show stays.
                if (image_btmp != null) {
                    Bitmap scaleBitmap = scaleBitmap(image_btmp, EmojiPreviewActivity.ss_overlay.getWidth(), EmojiPreviewActivity.ss_overlay.getHeight());
                    EmojiPreviewActivity.ss_overlay.setImageBitmap(scaleBitmap);
                }
            }
        });
    }

    /**
     * Scales x and y apart, so the aspect ratio is not kept, e.g. a 200x100 source into 400x400
     * gives scaleX 2 and scaleY 4. Bitmap.createBitmap throws for a zero width or height, as from
     * a view not yet laid out.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap createBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scaleX = ((float) width) / ((float) bitmap.getWidth());
        float scaleY = ((float) height) / ((float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        new Canvas(createBitmap).drawBitmap(bitmap, matrix, new Paint());
        return createBitmap;
    }

    /**
     * Makes a resized copy with the matrix and no filtering, then recycles the source, so the
     * caller must not draw the passed bitmap afterwards. A 100x50 source resized to 50x50 uses
     * scales 0.5 and 1.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleX = ((float) newWidth) / ((float) width);
        float scaleY = ((float) newHeight) / ((float) height);
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return createBitmap;
    }

    @Override
    public int getItemCount() {
        // The count includes row 0, so the first entry of images takes the "none" row and is never
        // shown as a picture.
        return this.images.size();
    }

    /**
     * imgLogo shows the thumbnail and rootview is the clickable row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        Bitmap bitmap;
        public ImageView imgLogo;
        public LinearLayout rootview;
        public TextView txtTitle;

        public MyViewHolder(View view) {
            super(view);
            this.imgLogo = view.findViewById(R.id.imgLogo);
            this.rootview = view.findViewById(R.id.rootview);
        }
    }
}
