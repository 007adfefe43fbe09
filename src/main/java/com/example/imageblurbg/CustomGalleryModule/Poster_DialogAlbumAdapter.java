/*
 * Grid adapter for photo albums: each cell shows the folder name in bold Roboto above a cover
 * image that Glide loads from the album's coverThumb path. The owning activity supplies the
 * DialogAlbum list to the constructor and calls setLayoutParams with a pixel size. getView applies
 * that size as both the width and height of every cover, so cells are square. Each getView call
 * inflates a new row and does not reuse convertView.
 */
package com.example.imageblurbg.CustomGalleryModule;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.example.imageblurbg.R;

import java.util.ArrayList;

public class Poster_DialogAlbumAdapter extends BaseAdapter {
    private static final int FADE_DURATION = 1000; // in milliseconds

    ArrayList<DialogAlbum> albumArrayList;
    Activity activity;
    /**
     * Static and shared by every instance; each constructor overwrites it with the newest
     * activity's inflater.
     */
    private static LayoutInflater inflater = null;
    private Typeface typeface;
    /**
     * Cover side in pixels; it stays 0 until setLayoutParams is called.
     */
    protected int size;

    public Poster_DialogAlbumAdapter(Activity primaryImageAlbumAct, ArrayList<DialogAlbum> albumArrayList) {
        this.albumArrayList = albumArrayList;
        this.activity = primaryImageAlbumAct;
        inflater = (LayoutInflater) primaryImageAlbumAct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Same as the Activity constructor, for callers typed as FragmentActivity.
     */
    public Poster_DialogAlbumAdapter(FragmentActivity detailed_album, ArrayList<DialogAlbum> albumArrayList) {
        this.albumArrayList = albumArrayList;
        this.activity = detailed_album;
        inflater = (LayoutInflater) detailed_album.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return albumArrayList.size();
    }

    /**
     * Returns the boxed position, not the album; callers index their own list instead.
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
        // Fades from fully transparent to opaque over FADE_DURATION, one second.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(FADE_DURATION);
        v.startAnimation(anim);
    }

    public class Holder {
        ImageView imgAlbumCover;
        TextView txtAlbumName, txtCount;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        Holder holder = new Holder();
        View rowView;
        // The font is loaded from assets on every call, and the file must be present in the app's
        // assets folder.
        typeface = Typeface.createFromAsset(activity.getAssets(), "Roboto-Bold.ttf");

        rowView = inflater.inflate(R.layout.album_grid_row, null);
        holder.txtAlbumName = rowView.findViewById(R.id.text_view_album_name);
        holder.imgAlbumCover = rowView.findViewById(R.id.image_view_album_image);

        holder.txtAlbumName.setText(albumArrayList.get(position).foldername);
        holder.txtAlbumName.setTypeface(typeface);
        holder.imgAlbumCover.setImageURI(null);

        // Glide is tied to the activity's lifecycle. It shows ic_picture while loading and
        // center-crops the cover to fill the square.
        Glide.with(activity)
                .load(albumArrayList.get(position).coverThumb)
                .placeholder(R.drawable.ic_picture)
                .centerCrop()
                .into(holder.imgAlbumCover);


        // Set directly on the inflated view's params before it is returned and laid out; if
        // setLayoutParams was never called, the cover gets a side of 0.
        holder.imgAlbumCover.getLayoutParams().width = this.size;
        holder.imgAlbumCover.getLayoutParams().height = this.size;

        return rowView;
    }

}
