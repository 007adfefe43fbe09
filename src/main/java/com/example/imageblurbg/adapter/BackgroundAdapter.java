/*
 * Fills a grid of background thumbnails: first the drawable resources in Glob.bgImage, then the
 * named images in allImagesArrayList, each loaded from the public Pictures folder when a file of
 * that name exists there, or from baseUrl otherwise. Tapping a row decodes the full picture, blurs
 * it at EmojiPreviewActivity.current_blurval and shows it in EmojiPreviewActivity.imgbg, setting
 * change_back to "YES", while row 0 clears that view and sets "NO". The decoded picture is kept in
 * the static bitmap field for other code to read. Call setLayoutParams before rows bind, since
 * each thumbnail takes size as both width and height.
 */
package com.example.imageblurbg.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.imageblurbg.BlurBuilder;
import com.example.imageblurbg.EditingPackage.Glob;
import com.example.imageblurbg.EmojiPreviewActivity;
import com.example.imageblurbg.R;
import com.example.imageblurbg.UnplashPkg.Constants;

import java.io.File;
import java.util.List;

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ViewHolder> {
    private static final String TAG = "BackgroundAdapter";
    Activity context;
    /**
     * Side length in pixels for every thumbnail; it stays 0 until setLayoutParams is called.
     */
    int size;
    int arraySize = 0;
    public static Bitmap bitmap;
    String baseUrl = "http://backgrounds.example/App/backgrounds/images/";
    List<String> allImagesArrayList;

    public BackgroundAdapter(EmojiPreviewActivity context, List<String> allImagesArrayList)
    {
        this.context=context;
        this.allImagesArrayList = allImagesArrayList;
        // The count is fixed here. With 10 resources and 5 names it is 15, and positions 10 to 14
        // map to names 0 to 4.
        arraySize = Glob.bgImage.length+allImagesArrayList.size();
    }

    public void setLayoutParams(int size)
    {
        this.size=size;
    }

    @Override
    public int getItemCount() {
        return arraySize;
    }

    @Override
    public void onBindViewHolder(final BackgroundAdapter.ViewHolder holder, final int position) {
        final int placeholderImg = R.drawable.placeholder;

        if (position < Glob.bgImage.length) {
            Glide.with(context).load(Glob.bgImage[position]).thumbnail(0.2f).dontAnimate().fitCenter().placeholder(placeholderImg).into(holder.imageView);
        } else {

            // Moves past the resource block to a list index, e.g. with 3 resources, position 5
            // reads name 2.
            int value = position-Glob.bgImage.length;

            String str_root_path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getPath();

            // The file name is the list entry itself, so the local copy must sit directly in the
            // Pictures folder under that exact name.
            File file = new File(str_root_path+"/"+allImagesArrayList.get(value));

            // Use the local copy when present, otherwise load from the server
            if (file.exists())
            {
                Glide.with(context).load(file.getPath()).thumbnail(0.2f).dontAnimate().fitCenter().placeholder(placeholderImg).into(holder.imageView);
            } else {
                Glide.with(context).load(baseUrl + allImagesArrayList.get(value)).thumbnail(0.2f).dontAnimate().fitCenter().placeholder(placeholderImg).into(holder.imageView);
            }

        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (position < Glob.bgImage.length) {

                    if(position==0){

                         // Row 0 decodes its resource only into bitmap and leaves Constants.bitmap
                         // as it was, so the slider keeps the previous source.
                         bitmap = BitmapFactory.decodeResource(context.getResources(), Glob.bgImage[0]);

                        EmojiPreviewActivity.imgbg.setImageBitmap(null);
                        EmojiPreviewActivity.change_back = "NO";
                    }else {
                        bitmap = Constants.bitmap = BitmapFactory.decodeResource(context.getResources(), Glob.bgImage[position]);
                        // The blur strength is read when the click happens, not when the row is
                        // bound. Constants.bitmap is what the blur slider blurs again.
                        EmojiPreviewActivity.imgbg.setImageBitmap(BlurBuilder.blur(context, bitmap, EmojiPreviewActivity.current_blurval));
                        EmojiPreviewActivity.change_back = "YES";
                    }

                } else {

                    int value = position-Glob.bgImage.length;

                    String str_root_path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES).getPath();

                         // The click path decodes only the local file. Unlike binding, it never
                         // falls back to baseUrl, so a file not there yet only gets the toast.
                         if (new File(str_root_path+"/"+allImagesArrayList.get(value)).exists()) {
                          bitmap = Constants.bitmap = BitmapFactory.decodeFile(str_root_path+"/"+allImagesArrayList.get(value));
                             EmojiPreviewActivity.imgbg.setImageBitmap(BlurBuilder.blur(context, bitmap, EmojiPreviewActivity.current_blurval));
                             EmojiPreviewActivity.change_back = "YES";
                    }else{
                             Toast.makeText(context,"image downloading progress.",Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // Set on each bind because holders are reused, and the size may have changed through
        // setLayoutParams.
        holder.imageView.getLayoutParams().height = this.size;
        holder.imageView.getLayoutParams().width = this.size;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BackgroundAdapter.ViewHolder vh = new BackgroundAdapter.ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.background_listrow, viewGroup, false));
        // Clears focus on the parent RecyclerView each time a holder is made, so the grid takes no
        // key focus itself.
        viewGroup.setFocusable(false);
        viewGroup.setFocusableInTouchMode(false);
        return vh;
    }


    @Override
    public long getItemId(int i) {
        // The position is the stable id, which holds only as long as the item order does not
        // change.
        return i;
    }

    @Override
    public int getItemViewType(int i) {
        // Every position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return i;
    }


    /**
     * Holds the single thumbnail ImageView from background_listrow.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.thumbnail_image);
        }
    }
}
