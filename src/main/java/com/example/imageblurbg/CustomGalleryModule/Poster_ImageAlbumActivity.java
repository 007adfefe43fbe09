/*
 * Lists every image bucket in MediaStore as an album grid and opens the one the user picks.
 * getAlbum scans all images once and keeps the first row seen per bucket as that album's cover. It
 * collects each album's paths with a further query per bucket, then setAdapter binds
 * Poster_DialogAlbumAdapter. A tap records the position in bpos and calls
 * Ads_Management_Java.showFullscreen. The album opens only when a broadcast with this package's
 * ".ImageAlbumActivity_event" action reaches broadcastReceiver, which starts
 * Poster_AlbumInsideImageActivity for a result. When that activity returns RESULT_OK, this one
 * passes RESULT_OK on and finishes, leaving the chosen Uri in Constants.sourceUri.
 */
package com.example.imageblurbg.CustomGalleryModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.imageblurbg.AdsModel.Ads_Management_Java;
import com.example.imageblurbg.AdsModel.AppUtils;
import com.example.imageblurbg.R;
import com.example.imageblurbg.UnplashPkg.Constants;

import java.io.File;
import java.util.ArrayList;

public class Poster_ImageAlbumActivity extends AppCompatActivity implements View.OnClickListener {
    private GridView albumGridView;
    private ImageView btnBack;
    private Poster_DialogAlbumAdapter dialogAlbumAdapter;
    /**
     * Holds one DialogAlbum per distinct bucket id, in the order buckets first appear; bpos
     * indexes into it.
     */
    private ArrayList<DialogAlbum> folderListArray;
    /**
     * Static reference to the running instance, assigned in onCreate and cleared in onDestroy.
     */
    public static Poster_ImageAlbumActivity activity;
    String usingEditorOpen;
    boolean isReplace;
    int replaceID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagealbum_activity);
        activity = Poster_ImageAlbumActivity.this;
        // This tag is replaced by "ImageAlbumActivity" when an album is tapped.
        AppUtils.IdentifyActivity = "ImageAlbumActivitycreate";

        // Registered here and unregistered in onDestroy. The action string prefixes the package
        // name, so only that exact action reaches the receiver.
        activity.registerReceiver(broadcastReceiver, new IntentFilter(activity.getPackageName() + ".ImageAlbumActivity_event"));

        findViews();
        usingEditorOpen = (getIntent().getStringExtra(Constants.UsingEditorOpen));
        isReplace = getIntent().getBooleanExtra("isReplace", false);
        replaceID = getIntent().getIntExtra("replaceID",0);
        getAlbum();

    }

    private void findViews() {

        btnBack = findViewById(R.id.btn_back);
        albumGridView = findViewById(R.id.albumGridView);

        btnBack.setOnClickListener(this);

    }

    public void getAlbum() {
        // There is no selection or sort order, so every external image comes back in the
        // provider's default order. Whichever image of a bucket comes first becomes its cover.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null, null);
        folderListArray = new ArrayList();
        // Bucket ids already turned into albums; contains scans this list once for each row.
        ArrayList<String> dataList = new ArrayList<String>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DialogAlbum album = new DialogAlbum();

                album.bucket_id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

                // Keep only the first image seen for each bucket
                if (!dataList.contains(album.bucket_id)) {

                    album.foldername = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    album.coverThumb = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // Parent directory of the cover file, computed by GetParentPath.
                    album.folderPath = GetParentPath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    album.id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    // Runs one extra query per album. Unlike Poster_AlbumInsideImageActivity, it
                    // does not check whether the files exist.
                    album.pathlist = getImagePaths("" + album.bucket_id);
                    folderListArray.add(album);
                    dataList.add(album.bucket_id);

                }
            }
            cursor.close();
            // The adapter is bound only when the query returned a cursor.
            setAdapter();

        }
    }

    /**
     * Returns the absolute parent directory, for example "/sdcard/Pictures" for
     * "/sdcard/Pictures/a.jpg".
     */
    public String GetParentPath(String path) {
        return new File(path).getAbsoluteFile().getParent();
    }

    public ArrayList<String> getImagePaths(String bucketId) {
        ArrayList<String> paths = new ArrayList();
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME}, "bucket_id = ?", new String[]{bucketId}, null);
        // An empty bucket yields an empty list, because the loop only runs after moveToFirst
        // succeeds.
        if (cursor.moveToFirst()) {
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            do {
                String path = cursor.getString(dataColumn);
                // Logs every path with its bucket name at error level.
                Log.e("data", path + "==" + cursor.getString(nameColumn));
                paths.add(path);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return paths;
    }

    public void setAdapter() {
        dialogAlbumAdapter = new Poster_DialogAlbumAdapter(this, folderListArray);
        albumGridView.setAdapter(dialogAlbumAdapter);
        orientationBasedUIAlbum(getResources().getConfiguration().orientation);
        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.IdentifyActivity = "ImageAlbumActivity";
                // Stored before the ad is requested because the receiver opens the album later,
                // reading this field.
                bpos = position;
                Ads_Management_Java.showFullscreen(Poster_ImageAlbumActivity.this);

            }
        });


    }

    /**
     * Same sizing rule as in Poster_AlbumInsideImageActivity: width divided by 3 in portrait, by 5
     * otherwise. For example, 1080 / 3 gives 360 px covers.
     */
    private void orientationBasedUIAlbum(int orientation) {
        int columns;
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (dialogAlbumAdapter != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columns = metrics.widthPixels / 3;
            } else {
                columns = metrics.widthPixels / 5;
            }
            dialogAlbumAdapter.setLayoutParams(columns);
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            albumGridView.setNumColumns(3);
        } else {
            albumGridView.setNumColumns(5);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

    /**
     * Position of the most recently tapped album, read by broadcastReceiver.
     */
    int bpos;
    // Opens the clicked album once the fullscreen ad flow reports back
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra defaults to true, so it still opens the album.
            boolean adsValue = intent.getBooleanExtra(AppUtils.adsImageAlbumActivity, true);

            if (adsValue) {
                Log.e("broadcast2", "receive");
                String bucID = folderListArray.get(bpos).bucket_id;
                String bucNAME = folderListArray.get(bpos).foldername;
                Intent albumIntent = new Intent(Poster_ImageAlbumActivity.this, Poster_AlbumInsideImageActivity.class);
                albumIntent.putExtra(Constants.bucketID, bucID);
                albumIntent.putExtra(Constants.bucketName, bucNAME);
                albumIntent.putExtra(Constants.UsingEditorOpen, usingEditorOpen);

                // The request code must match the one checked in onActivityResult.
                startActivityForResult(albumIntent, 2006);

            }

        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        // The static field is cleared only if it still points at this instance, so a newer
        // instance that has since replaced it keeps its reference.
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as backing out of the album, leaves this grid on screen.
        if (requestCode == 2006) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }


    }


}
