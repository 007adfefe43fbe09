/*
 * Builds the Gallery grid from one scan of the public Pictures folder, done each time the view is
 * created. Only the names of files whose headers decode as a picture are kept. They go to a
 * BackgroundAdapter tied to the host EmojiPreviewActivity, with four columns whose cells take a
 * quarter of the screen width.
 */
package com.example.imageblurbg.CustomGalleryImages;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.imageblurbg.EmojiPreviewActivity;
import com.example.imageblurbg.R;
import com.example.imageblurbg.UnplashPkg.BaseFragment;
import com.example.imageblurbg.adapter.BackgroundAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Gallery background tab: the bundled backgrounds, then the pictures in the public Pictures
 * folder (files that decode as pictures), by file name, in a grid.
 */
public class MyImages extends BaseFragment {
    private static final int COLUMNS = 4;

    /**
     * The number is stored under the "number" key of the arguments. The framework hands arguments
     * back after it recreates the fragment, which a constructor parameter would not survive.
     */
    public static MyImages newInstance(int number) {
        MyImages fragment = new MyImages();
        Bundle args = new Bundle();
        args.putInt("number", number);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.my_images, container, false);
        ArrayList<String> names = new ArrayList<>();
        // listFiles gives null for a missing or unreadable folder, and the grid is then left with
        // no picture names.
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        if (files != null) {
            Arrays.sort(files);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the header is read. decodeFile fills outWidth and outHeight and returns no
            // bitmap, so the scan holds no pixel memory.
            bounds.inJustDecodeBounds = true;
            for (File file : files) {
                // Only pictures: a tap decodes the file and blurs it.
                bounds.outWidth = -1;
                BitmapFactory.decodeFile(file.getPath(), bounds);
                // isFile drops folders. A positive outWidth means the header was recognised as a
                // picture, and the -1 reset above keeps a file that fails to decode from counting
                // as one.
                if (file.isFile() && bounds.outWidth > 0) {
                    names.add(file.getName());
                }
            }
        }
        // The cast requires the host to be an EmojiPreviewActivity; any other host throws
        // ClassCastException here.
        BackgroundAdapter adapter = new BackgroundAdapter((EmojiPreviewActivity) getActivity(), names);
        // Each cell gets a quarter of the screen width, e.g. 270 px on a 1080 px wide screen.
        adapter.setLayoutParams(getResources().getDisplayMetrics().widthPixels / COLUMNS);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), COLUMNS));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
