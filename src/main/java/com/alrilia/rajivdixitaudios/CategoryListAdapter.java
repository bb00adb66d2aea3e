/*
 * Supplies category rows to an AdapterView. Each row shows a thumbnail loaded over the network,
 * the category name and its URL, and it fades in after a delay that grows with its position.
 * Images go through the shared Volley ImageLoader from AppController. Row views passed back by the
 * list are reused instead of being inflated again.
 */
package com.alrilia.rajivdixitaudios;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

public class CategoryListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    List<CategoryItem> items;
    ImageLoader imageLoader;

    /**
     * The loader is taken once here, and getView fetches it again if it is still null.
     */
    CategoryListAdapter(Activity activity,List<CategoryItem> items) {
        this.imageLoader = AppController.getInstance().getImageLoader();
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int location) {
        return items.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is created when the first row is built and reused after that.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses a recycled row when one is given; otherwise it inflates a new row with no parent,
        // so the list's layout params are not applied at inflate time.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.category_list_item, null);
        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        NetworkImageView thumbNail = convertView.findViewById(R.id.image);
        TextView name = convertView.findViewById(R.id.name);
        TextView url = convertView.findViewById(R.id.url);
        TextView imgurl=convertView.findViewById(R.id.cat_img_url);
        CategoryItem data = items.get(position);
        // The image URL is written both to a text view in the row and to the thumbnail, which
        // loads it through the image loader.
        imgurl.setText(data.getImageUrl());
        thumbNail.setImageUrl(data.getImageUrl(), imageLoader);
        name.setText(data.getName());
        url.setText(data.getUrl());
        // Fade each row in, staggered by its position up to the tenth row
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(500);
        // The delay is 50 ms per position, capped at row 10: row 3 waits 150 ms, and rows 10 and
        // beyond wait 500 ms, each then fading over 500 ms.
        anim.setStartOffset(Math.min(position, 10) * 50);
        // Alpha is reset to full because a reused view keeps whatever alpha it had, which leaves
        // the fade to the animation alone.
        convertView.setAlpha(1.0f);
        convertView.startAnimation(anim);
        return convertView;
    }

}
