/*
 * A list adapter that shows each ShareItem as an icon and a title, using the share_item layout.
 * Count, items and ids come straight from the backing list, with the position serving as the id.
 * The list reference is kept as passed, so later changes to it appear on the next refresh.
 */
package com.ev123.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoza.R;

import java.util.ArrayList;

public class ShareAdapter extends BaseAdapter {
    private ArrayList<ShareItem> items;
    private LayoutInflater inflater;
    private Context context;

    public ShareAdapter(Context context, ArrayList<ShareItem> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {
        // Each call inflates a fresh row with no parent and fills it from the item at that
        // position.
        view = inflater.inflate(R.layout.share_item, null);
        ImageView iv = view.findViewById(R.id.share_iv);
        TextView tv = view.findViewById(R.id.share_tv);
        iv.setImageResource(items.get(position).iconResId);
        tv.setText(items.get(position).title);
        return view;
    }
}
