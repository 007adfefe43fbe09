/*
 * Shows Constants.data as a grid of square Unsplash thumbnails and lets the user download each
 * full image into an "unsplash" folder under the storage path saved in preferences. On each bind,
 * a row whose photo id already exists there as a file loads it from disk and becomes tappable,
 * passing its path to the callback from setItemClickCallback; otherwise a download overlay is
 * shown. Only one download runs at a time, guarded by isDownloadProgress, and the download
 * listener rebinds every row when it ends.
 */
package com.example.imageblurbg.UnplashPkg;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.imageblurbg.R;
import com.example.network.ConnectivityReceiver;

import java.io.File;
import java.util.ArrayList;

public class Poster_TradingAdapter extends RecyclerView.Adapter<Poster_TradingAdapter.ViewHolder> {
    Activity context;
    private static final int FADE_DURATION = 1000;
    private static final String TAG = "PosterBackgroundAdapter";
    /**
     * Side length in pixels for the thumbnail and its overlay; a new value shows only on rows
     * bound after it is set.
     */
    int size = 0;

    /**
     * True while no download is running; shared by all rows, so a tap on any overlay during a
     * download only shows a toast.
     */
    private boolean isDownloadProgress = true;
    private Preferenc preferenc;

    public Poster_TradingAdapter(FragmentActivity context, int width) {
        this.context = context;
        this.size = width;
        this.preferenc = new Preferenc(context);
    }

    public void setLayoutParams(int size) {
        this.size = size;
    }

    @Override
    public int getItemCount() {
        return Constants.data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.background_image_listrow, parent, false);
        parent.setFocusable(false);
        parent.setFocusableInTouchMode(false);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Hidden on every bind, so the rebind after a download ends clears the spinner.
        viewHolder.downloadProgress.setVisibility(View.GONE);
        String unSplashImageUrl = Constants.data.get(position).getThumb();
        // Files are stored as <sdcardPath preference>/unsplash/<photo id>, the same path
        // downloadPhoto writes; the file's existence is the only record that a photo was
        // downloaded.
        File file = new File(preferenc.getString(Constants.sdcardPath) + "/unsplash/" + Constants.data.get(position).getId());
        if (file.exists()) {
            viewHolder.imgDownload.setVisibility(View.GONE);
            Glide.with(context)
                    .load(file.getPath())
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_picture).into(viewHolder.imageView);
        } else {
            viewHolder.imgDownload.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(unSplashImageUrl)
                    .thumbnail(0.1f)
                    .dontAnimate()
                    .fitCenter()
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_picture)
                    .into(viewHolder.imageView);
        }

        // Sizes are set on every bind, so a size from setLayoutParams applies once rows rebind,
        // for example through refreshData.
        viewHolder.imageView.getLayoutParams().height = size;
        viewHolder.imageView.getLayoutParams().width = size;
        viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        viewHolder.imgDownload.getLayoutParams().height = size;
        viewHolder.imgDownload.getLayoutParams().width = size;
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file is checked again at tap time instead of reusing the bind result, so a
                // photo that finished downloading works at once; taps on undownloaded rows do
                // nothing.
                File file = new File(preferenc.getString(Constants.sdcardPath) + "/unsplash/" + Constants.data.get(position).getId());
                if (file.exists()) {
                    // The handler receives null data, the Integer position, the file path as type
                    // and the activity.
                    mSingleCallback.onClickCallBack(null, position, file.getPath(), context);
                }
            }
        });

        viewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ConnectivityReceiver.isConnected()) {
                    if (isDownloadProgress) {
                        // Cleared before the request starts and set back only by the download
                        // listener, which blocks further downloads until this one ends.
                        isDownloadProgress = false;
                        viewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        String full = Constants.data.get(position).getFull();
                        // The folder plus the photo id as file name give the path that binding
                        // checks.
                        File file = new File(preferenc.getString(Constants.sdcardPath) + "/unsplash/");
                        String id = Constants.data.get(position).getId();
                        viewHolder.imgDownload.setVisibility(View.GONE);
                        downloadPhoto(full, file.getPath(), id);
                    } else {
                        Toast.makeText(context, "Please wait..", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "No Internet Connection!!!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each position its own view type, so a holder is reused only
        // for the same position.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        RelativeLayout imgDownload;
        CardView layout;
        ProgressBar downloadProgress;

        public ViewHolder(View itemView) {
            super(itemView);
            imgDownload = itemView.findViewById(R.id.imgDownload);
            imageView = itemView.findViewById(R.id.thumbnail_image);
            layout = itemView.findViewById(R.id.main);
            downloadProgress = itemView.findViewById(R.id.downloadProgress);
            ViewTreeObserver vto = itemView.getViewTreeObserver();
            if (vto.isAlive()) {
                // Keep the card square once its width is known.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Unregistering on the first call fixes the height from the width seen at
                        // the first layout; later width changes do not update it.
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = layout.getWidth();
                        layout.getLayoutParams().height = width;
                        layout.requestLayout();
                    }
                });
            }
        }
    }

    private OnClickCallback<ArrayList<String>, Integer, String, Activity> mSingleCallback;

    public void setItemClickCallback(OnClickCallback objBack) {
        mSingleCallback = (OnClickCallback<ArrayList<String>, Integer, String, Activity>) objBack;
    }

    /**
     * Saves url as filePath/fileName. Both outcomes re-enable downloads and rebind every row, so
     * each row checks its file again.
     */
    public void downloadPhoto(String url, String filePath, String fileName) {
        AndroidNetworking.download(url, filePath, fileName)
                .build()
                .startDownload(new DownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        isDownloadProgress = true;
                        notifyDataSetChanged();
                        Log.e(TAG, "onDownloadComplete: ");
                    }

                    @Override
                    public void onError(ANError anError) {
                        isDownloadProgress = true;
                        notifyDataSetChanged();
                        Log.e(TAG, "onError: ");
                        Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                    }

                });
    }


    private void setScaleAnimation(View view) {
        // Grows from zero to full size around the view's centre over FADE_DURATION milliseconds.
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }


    private void setFadeAnimation(View view) {
        // Fades from transparent to opaque over FADE_DURATION (1000 ms).
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(FADE_DURATION);
        view.startAnimation(anim);
    }

    /**
     * Rebinds every row, e.g. after Constants.data changes or a new size is set.
     */
    public void refreshData() {
        notifyDataSetChanged();
    }
}
