/*
 * Shows the images of one MediaStore bucket in a grid and hands back the one the user taps.
 * onCreate reads the bucket id and name from the launching intent, findViews sets the title and
 * back button, and getAlbumImage queries MediaStore for that bucket and passes the surviving file
 * paths to setAdapter. setAdapter binds a Poster_DialogAlbumImageAdapter and sizes its cells for
 * the current orientation. On a tap it stores the chosen file's Uri in the shared static
 * Constants.sourceUri and finishes with RESULT_OK, so the caller reads that field rather than a
 * result intent.
 */
package com.example.imageblurbg.CustomGalleryModule;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.example.imageblurbg.R;
import com.example.imageblurbg.UnplashPkg.Constants;
import com.example.imageblurbg.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class Poster_AlbumInsideImageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView btnBack;
    /**
     * getAlbumImage reads columns by projection[0] to projection[3], so reordering this array
     * changes which column each read returns.
     */
    private final String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
    /**
     * Built by getAlbumImage in newest-first order; grid positions index straight into this list
     * in the click handler.
     */
    private ArrayList<Image> albumInsideImage;
    private Poster_DialogAlbumImageAdapter dialogAlbumImageAdapter;
    String bucID, bucNAME;
    private GridView albumGridView;
    private String usingEditorOpen;

    TextView txtTitle;
    float screenWidth;
    float screenHeight;
    private boolean isReplace;
    private int replaceID;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The flag is set before super.onCreate and setContentView, so the window is already
        // fullscreen when the layout is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albuminside_activity);

        // Used as the only selection argument of the bucket query in getAlbumImage.
        bucID = getIntent().getStringExtra(Constants.bucketID);
        bucNAME = getIntent().getStringExtra(Constants.bucketName);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        usingEditorOpen = getIntent().getStringExtra(Constants.UsingEditorOpen);

        isReplace = getIntent().getBooleanExtra("isReplace", false);
        replaceID = getIntent().getIntExtra("replaceID",0);

        // findViews must run first, because setAdapter, reached from getAlbumImage, uses
        // albumGridView.
        findViews();
        getAlbumImage();

    }


    private void findViews() {

        btnBack = findViewById(R.id.btn_back);
        albumGridView = findViewById(R.id.albumGridView);
        txtTitle = findViewById(R.id.txtTitle);
        // The empty-string concatenation turns a null bucket name into the text "null" instead of
        // passing null.
        txtTitle.setText("" + bucNAME);

        btnBack.setOnClickListener(this);


    }

    public void getAlbumImage() {

        // Rows come back sorted by DATE_ADDED ascending and are then read backwards. For example,
        // images added at 100, 200 and 300 end up in the list as 300, 200, 100.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id =?", new String[]{bucID}, MediaStore.Images.Media.DATE_ADDED);
        albumInsideImage = new ArrayList<Image>(cursor.getCount());
        // Walk from the newest entry to the oldest
        if (cursor.moveToLast()) {
            do {
                // Thread.interrupted clears the flag as it checks it; an interrupt returns here
                // before setAdapter, so the grid is not bound.
                if (Thread.interrupted()) {
                    return;
                }
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                String name = cursor.getString(cursor.getColumnIndex(projection[1]));
                String path = cursor.getString(cursor.getColumnIndex(projection[2]));
                String date = cursor.getString(cursor.getColumnIndex(projection[3]));
                Date date2 = new Date(new File(path).lastModified());
                try {
                    // Only rows whose file is still on disk enter the list, so it can be shorter
                    // than cursor.getCount(); that count is only the initial capacity.
                    if (new File(path).exists()) {
                        Image image = new Image();
                        image.path = path;
                        albumInsideImage.add(image);
                    }
                } catch (Exception e) {
                    Log.e("Exception : ", e.toString());
                }

            } while (cursor.moveToPrevious());
        }
        cursor.close();
        // The adapter is bound once, after the whole list is built.
        setAdapter();

    }

    public void setAdapter() {

        dialogAlbumImageAdapter = new Poster_DialogAlbumImageAdapter(this, albumInsideImage);
        albumGridView.setAdapter(dialogAlbumImageAdapter);

        // Called after the adapter is created so that orientationBasedUIAlbumImage sees it
        // non-null and passes it the cell size.
        orientationBasedUIAlbumImage(getResources().getConfiguration().orientation);
        dialogAlbumImageAdapter.notifyDataSetChanged();

        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The result travels through a static field; setResult below attaches no data
                // intent.
                Constants.sourceUri = Uri.fromFile(new File(albumInsideImage.get(position).path));

                setResult(RESULT_OK);
                finish();

            }
        });
    }

    /**
     * Cells are square, with a side of screen width divided by the column count: 3 in portrait, 5
     * otherwise. A 1080 px portrait width gives 360 px cells; a 2340 px landscape width gives 468
     * px.
     */
    private void orientationBasedUIAlbumImage(int orientation) {
        int columns;
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // With no adapter yet, only the column count changes.
        if (dialogAlbumImageAdapter != null) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                columns = metrics.widthPixels / 3;
            } else {
                columns = metrics.widthPixels / 5;
            }
            dialogAlbumImageAdapter.setLayoutParams(columns);
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            albumGridView.setNumColumns(3);
        } else {
            albumGridView.setNumColumns(5);
        }

    }


    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener.
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }

}
