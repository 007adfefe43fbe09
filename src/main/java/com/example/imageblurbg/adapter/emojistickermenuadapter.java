/*
 * Binds asset file names to bokeh_menu cells. Each bind decodes the asset at foldername plus the
 * name for the thumbnail. Each tap decodes it again and adds it as a DrawableSticker to the static
 * EmojiPreviewActivity.stickerView. Nothing is cached.
 */
package com.example.imageblurbg.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.example.imageblurbg.EmojiPreviewActivity;
import com.example.imageblurbg.R;
import com.xiaopo.flying.sticker.DrawableSticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The pictures of one sticker set, read from assets at foldername plus the list entry. A tap adds
 * that picture as a sticker to the editor's sticker view.
 */
public class emojistickermenuadapter extends RecyclerView.Adapter<emojistickermenuadapter.MyViewHolder> {
    ArrayList<String> stickers;
    EmojiPreviewActivity activity;
    /**
     * This is used as a bare prefix, so it must end with a separator. E.g. "stickers/" plus
     * "a.png" opens "stickers/a.png", while "stickers" would open "stickersa.png".
     */
    String foldername;

    /**
     * The list is kept by reference. A later change to it shows only after the adapter is told
     * through its notify methods.
     */
    public emojistickermenuadapter(String str, ArrayList<String> arrayList, EmojiPreviewActivity activity) {
        this.stickers = arrayList;
        this.activity = activity;
        this.foldername = str;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bokeh_menu, viewGroup, false);
        return new MyViewHolder(inflate);
    }

    /** Returns null when the asset can't be read. */
    public Bitmap getBitmapFromAssets(String str) {
        // The stream is closed whether decoding succeeds or not. decodeStream also returns null
        // for data that is not a picture.
        try (InputStream open = activity.getAssets().open(str)) {
            return BitmapFactory.decodeStream(open);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {
        // A null from a failed read clears the cell, so a recycled cell never keeps an earlier
        // sticker's image.
        myViewHolder.imgLogo.setImageBitmap(getBitmapFromAssets(foldername + stickers.get(i)));
        myViewHolder.rootview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The asset is decoded afresh on every tap, so each added sticker gets its own
                // bitmap.
                Bitmap sticker = getBitmapFromAssets(foldername + stickers.get(i));
                if (sticker != null) {
                    // stickerView is reached statically, not through the activity field, so it
                    // must have been set before the first tap.
                    EmojiPreviewActivity.stickerView.addSticker(new DrawableSticker(new BitmapDrawable(activity.getResources(), sticker)));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgLogo;
        public LinearLayout rootview;

        public MyViewHolder(View view) {
            super(view);
            imgLogo = view.findViewById(R.id.imgLogo);
            rootview = view.findViewById(R.id.rootview);
        }
    }
}
