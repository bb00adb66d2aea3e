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

    public AudioViewHolder(View view) {
        super(view);
        urlText = (TextView) view.findViewById(R.id.url);
        imageUrlText = (TextView) view.findViewById(R.id.imageurl);
        idText = (TextView) view.findViewById(R.id.id);
        nameText = (TextView) view.findViewById(R.id.name);
        durationText = (TextView) view.findViewById(R.id.duration);
        shareButton=(Button)view.findViewById(R.id.share_btn);
        likeButton = (LikeButton)view.findViewById(R.id.like_button);
    }
}
