/*
 * Holds the views of one audio_list_item row so AudioListAdapter can fill and wire them on each
 * bind without looking them up again.
 */
package com.alrilia.rajivdixitaudios;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.like.LikeButton;

public class AudioViewHolder extends RecyclerView.ViewHolder {

    TextView urlText;
    TextView imageUrlText;
    TextView nameText;
    TextView idText;
    TextView durationText;
    LikeButton likeButton;
    Button shareButton;

    /**
     * Each lookup returns null if the inflated layout lacks that id, and bindItem would then fail
     * when it sets that view.
     */
    public AudioViewHolder(View view) {
        super(view);
        urlText = view.findViewById(R.id.url);
        imageUrlText = view.findViewById(R.id.imageurl);
        idText = view.findViewById(R.id.id);
        nameText = view.findViewById(R.id.name);
        durationText = view.findViewById(R.id.duration);
        shareButton=view.findViewById(R.id.share_btn);
        likeButton = view.findViewById(R.id.like_button);
    }
}
