/*
 * Grid adapter for the images inside one album: each cell is an image that Glide loads from the
 * Image's file path. Poster_AlbumInsideImageActivity passes the list to the constructor, then
 * calls setLayoutParams with a pixel size. getView applies that size as the width and height of
 * every cell. Each call inflates a new row without reusing convertView.
 */
package com.example.imageblurbg.CustomGalleryModule;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.example.imageblurbg.R;
import com.example.imageblurbg.model.Image;

import java.util.ArrayList;

public class Poster_DialogAlbumImageAdapter extends BaseAdapter {
    private static final int FADE_DURATION = 1000; // in milliseconds

    ArrayList<Image> albumArrayList;
    Activity activity;

    /**
     * Static and shared across instances; each constructor replaces it.
     */
    private static LayoutInflater inflater = null;
    /**
     * Cell side in pixels; it is 0 until setLayoutParams runs.
     */
    protected int size;

    public Poster_DialogAlbumImageAdapter(Activity primaryImageAlbumAct, ArrayList<Image> albumArrayList) {
        this.albumArrayList = albumArrayList;
        this.activity = primaryImageAlbumAct;
        inflater = (LayoutInflater) primaryImageAlbumAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public Poster_DialogAlbumImageAdapter(FragmentActivity detailed_album, ArrayList<Image> albumArrayList) {
        this.albumArrayList = albumArrayList;
        this.activity = detailed_album;
        inflater = (LayoutInflater) detailed_album.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return albumArrayList.size();
    }

    /**
     * Returns the boxed position; the click handler in Poster_AlbumInsideImageActivity reads
     * albumInsideImage by position instead.
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public void setLayoutParams(int size) {
        this.size = size;
    }



    /**
     * @param v the view to fade in
     */
    private void setFadeAnimation(View v) {
        // Fades a view in from transparent to opaque over one second.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(FADE_DURATION);
        v.startAnimation(anim);
    }

    public class Holder {
        ImageView imgAlbumCover;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.image_grid_row, null);
        holder.imgAlbumCover = rowView.findViewById(R.id.image_view_image_select);

        // Loads straight from the file path with a placeholder while decoding, center-cropped to
        // fill the square cell.
        Glide.with(activity)
                .load(albumArrayList.get(position).path)
                .placeholder(R.drawable.ic_picture)
                .centerCrop()
                .into(holder.imgAlbumCover);


        // These params are the ones the grid lays out, so every image cell gets the same side
        // length.
        holder.imgAlbumCover.getLayoutParams().width = this.size;
        holder.imgAlbumCover.getLayoutParams().height = this.size;

        return rowView;
    }

}
