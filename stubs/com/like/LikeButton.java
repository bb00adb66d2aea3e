// Stand-in for the like-button widget library: no registry serves it. A button that shows whether
// it is liked; a click flips it and tells the listener.
package com.like;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class LikeButton extends Button {
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLiked(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLiked(!liked);
                if (listener == null) return;
                if (liked) listener.liked(LikeButton.this);
                else listener.unLiked(LikeButton.this);
            }
        });
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        setText(liked ? "\u2665 Liked" : "\u2661 Like");
        setTextColor(liked ? Color.rgb(198, 40, 40) : Color.DKGRAY);
    }

    public boolean isLiked() {
        return liked;
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }
}
