/*
 * A Button subclass that keeps a playing flag and flips it on every click. Its label names the
 * action the next click will take, and it passes the new flag to a single registered listener.
 */
package com.alrilia.rajivdixitaudios;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The player's play/pause control. The player starts by itself, so the button begins in the
 * playing state; each click flips the state, shows it in its word and reports it.
 */
public class PlayPauseButton extends Button {

    public interface OnControlStatusChangeListener {
        void onStatusChange(View view, boolean state);
    }

    /**
     * Starts true, so the first click reports false, meaning paused, and sets the label to Play.
     */
    private boolean playing = true;
    private OnControlStatusChangeListener listener;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Pause");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = !playing;
                setText(playing ? "Pause" : "Play");
                // A listener is optional; without one the flag and label still flip, but nothing
                // is told.
                if (listener != null) {
                    listener.onStatusChange(v, playing);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener, since only one is kept; passing null stops the reports.
     */
    public void setOnControlStatusChangeListener(OnControlStatusChangeListener listener) {
        this.listener = listener;
    }
}
