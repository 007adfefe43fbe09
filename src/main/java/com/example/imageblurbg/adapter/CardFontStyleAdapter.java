/*
 * Backs a font picker list: each entry of mobileValues is a font asset path, and getView gives
 * that row's TextView the matching typeface.
 */
package com.example.imageblurbg.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.imageblurbg.R;

public class CardFontStyleAdapter extends BaseAdapter {
    private final String[] mobileValues;
    private Context context;

    public CardFontStyleAdapter(Context context, String[] mobileValues) {
        this.context = context;
        this.mobileValues = mobileValues;
    }

    @Override
    public int getCount() {
        return mobileValues.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        if (convertView == null) {
            // The cast requires the context passed in to be an Activity.
            final LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.listitem_fontstyle, parent, false );
            holder = new RecordHolder();
            holder.img_item = convertView.findViewById(R.id.img_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        // The typeface is built from the asset on every call, including for recycled views, so it
        // always matches the current position.
        holder.text_typeface = Typeface.createFromAsset(context.getAssets(), mobileValues[position]);
        holder.img_item.setTypeface(holder.text_typeface);
        return convertView;
    }

    /**
     * Kept as the view tag so a recycled row skips findViewById.
     */
    static class RecordHolder {
        Typeface text_typeface;
        TextView img_item;
    }
}
