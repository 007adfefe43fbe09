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

/**
 * Overlay picker. Entry 0 means "none"; the other entries are asset files at foldername plus the
 * list entry. The chosen overlay is stretched to the size of ss_overlay.
 */
public class Bokehmenuadapter extends RecyclerView.Adapter<Bokehmenuadapter.MyViewHolder> {
    Bitmap bitmap1;
    Bitmap image_btmp;
    Drawable df;
    ArrayList<String> recMondedAppLogo;
    Activity activity;
    String foldername;

    public Bokehmenuadapter(String str, ArrayList<String> arrayList, EmojiPreviewActivity activity) {
        this.recMondedAppLogo = arrayList;
        this.activity = activity;
        this.foldername = str;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bokeh_menu, viewGroup, false);
        return new MyViewHolder(inflate);
    }

    // On failure the previously decoded bitmap is returned
    public Bitmap getBitmapFromAssets(String str) {
        try {
            InputStream open = this.activity.getAssets().open(str);
            this.bitmap1 = BitmapFactory.decodeStream(open);
            open.close();
        } catch (Exception e) {
            e.getMessage();
        }
        return this.bitmap1;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {
        // Index 0 never reads its list entry, but it still counts toward getItemCount.
        if (i == 0) {
            myViewHolder.imgLogo.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_none));
        } else {
            // The asset is decoded again on every bind. image_btmp is left to the chosen row.
            myViewHolder.imgLogo.setImageBitmap(getBitmapFromAssets(this.foldername + this.recMondedAppLogo.get(i)));
        }
        myViewHolder.rootview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                EmojiPreviewActivity.mainFrameimg.getHeight();
                EmojiPreviewActivity.mainFrameimg.getWidth();
                if (i == 0) {
                    EmojiPreviewActivity.ss_overlay.setImageBitmap(null);
                    EmojiPreviewActivity.lay_Opacity.setVisibility(View.INVISIBLE);
                    return;
                }
                EmojiPreviewActivity.lay_Opacity.setVisibility(View.VISIBLE);
                // image_btmp keeps the chosen row's asset for the opacity slider.
                Bokehmenuadapter.this.image_btmp = Bokehmenuadapter.this.getBitmapFromAssets(Bokehmenuadapter.this.foldername + Bokehmenuadapter.this.recMondedAppLogo.get(i));
                Log.e("width_height2", EmojiPreviewActivity.ss_overlay.getHeight() + "   " + EmojiPreviewActivity.ss_overlay.getWidth());
                Log.e("origwidth_origheight", Bokehmenuadapter.this.image_btmp.getWidth() + "  " + Bokehmenuadapter.this.image_btmp.getHeight());
                // ss_overlay must already be laid out. A width or height of 0 makes
                // Bitmap.createBitmap throw.
                EmojiPreviewActivity.over_lay_btmp = scaleBitmap(Bokehmenuadapter.this.image_btmp, EmojiPreviewActivity.ss_overlay.getWidth(), EmojiPreviewActivity.ss_overlay.getHeight());
                EmojiPreviewActivity.ss_overlay.setImageBitmap(EmojiPreviewActivity.over_lay_btmp);
            }
        });
        // The listener is replaced on every bind, so the last bound row's adapter instance handles
        // seek changes.
        EmojiPreviewActivity.seekopacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                EmojiPreviewActivity.ss_overlay.setAlpha(EmojiPreviewActivity.seekopacity.getProgress());
                // This rescales image_btmp, the asset chosen in this list; before a choice the
                // overlay on show stays.
                if (Bokehmenuadapter.this.image_btmp != null) {
                    Bitmap scaleBitmap = scaleBitmap(Bokehmenuadapter.this.image_btmp, EmojiPreviewActivity.ss_overlay.getWidth(), EmojiPreviewActivity.ss_overlay.getHeight());
                    EmojiPreviewActivity.ss_overlay.setImageBitmap(scaleBitmap);
                }
            }
        });
    }

    /**
     * Each axis is stretched independently, so the aspect ratio is not kept. A 200x100 source
     * drawn into 400x400 uses scales 2 and 4.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int i, int i2) {
        Bitmap createBitmap = Bitmap.createBitmap(i, i2, Bitmap.Config.ARGB_8888);
        float f = ((float) i) / ((float) bitmap.getWidth());
        float height = ((float) i2) / ((float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(f, height);
        new Canvas(createBitmap).drawBitmap(bitmap, matrix, new Paint());
        return createBitmap;
    }

    /**
     * The input bitmap is recycled, so the caller must not use it afterwards. A 100x50 source
     * resized to 300x100 uses scales 3 and 2.
     */
    public Bitmap getResizedBitmap(Bitmap bitmap, int i, int i2) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float f = ((float) i) / ((float) width);
        float f2 = ((float) i2) / ((float) height);
        Matrix matrix = new Matrix();
        matrix.postScale(f, f2);
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return createBitmap;
    }

    @Override
    public int getItemCount() {
        return this.recMondedAppLogo.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        Bitmap bitmap;
        public ImageView imgLogo;
        public LinearLayout rootview;
        public TextView txtTitle;

        public MyViewHolder(View view) {
            super(view);
            this.imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
            this.rootview = (LinearLayout) view.findViewById(R.id.rootview);
        }
    }
}
