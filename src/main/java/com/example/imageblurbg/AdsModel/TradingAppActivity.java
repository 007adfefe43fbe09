/*
 * Builds one album item per trending app from the first entry of AppUtils.appManageArrayList. Each
 * item uses the app name as the folder name and halfUrl plus the icon path as the cover. The items
 * go into the album grid with cells a third of the screen wide. A tap uses the same position to
 * pick the app id for ViraniConstant.rateApp, and the static activity field holds the latest
 * instance.
 */
package com.example.imageblurbg.AdsModel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.example.imageblurbg.CustomGalleryModule.DialogAlbum;
import com.example.imageblurbg.CustomGalleryModule.Poster_DialogAlbumAdapter;
import com.example.imageblurbg.R;

import java.util.ArrayList;

/**
 * Lists the trending apps of the ad config in the album grid. A tap opens that app's store page;
 * Back asks through the exit dialog, whose Continue finishes this screen.
 */
public class TradingAppActivity extends AdsApiActivity {
    public static Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagealbum_activity);
        activity = this;
        ((TextView) findViewById(R.id.txtTitle)).setText("Trending apps");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Needs the ad config to hold at least one entry before this screen opens; an empty list
        // throws IndexOutOfBoundsException here.
        final ArrayList<Trending_Apps> trendingApps = AppUtils.appManageArrayList.get(0).getTrending_Apps();
        ArrayList<DialogAlbum> apps = new ArrayList<>();
        for (Trending_Apps app : trendingApps) {
            DialogAlbum album = new DialogAlbum();
            album.foldername = app.getApp_name();
            // Plain concatenation, so app_icon must be the part that follows halfUrl.
            album.coverThumb = AppUtils.halfUrl + app.getApp_icon();
            apps.add(album);
        }
        GridView grid = findViewById(R.id.albumGridView);
        Poster_DialogAlbumAdapter adapter = new Poster_DialogAlbumAdapter(this, apps);
        // A third of the screen width in pixels, 360 on a 1080-pixel-wide screen.
        adapter.setLayoutParams(getResources().getDisplayMetrics().widthPixels / 3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions match trendingApps indices because apps was built from it in
                // order, one item per app.
                ViraniConstant.rateApp(TradingAppActivity.this, trendingApps.get(position).getApp_id());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the screen directly.
        exitApp(this);
    }
}
