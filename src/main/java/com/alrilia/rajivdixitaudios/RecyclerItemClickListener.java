/*
 * Turns single taps on RecyclerView rows into onItemClick calls with the tapped child view and its
 * adapter position, without consuming any touch events.
 */
package com.alrilia.rajivdixitaudios;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });
    }

    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());

        // Short-circuiting means the gesture detector only sees events over a child with a
        // listener set; it reports true only on single tap up, and returning false below leaves
        // scrolling to the RecyclerView.
        if (childView != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }

        return false;
    }

	@Override
	public void onTouchEvent(RecyclerView view, MotionEvent event) {
	}
}
