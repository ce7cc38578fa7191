/*
 * Feeds each touch that lands on a RecyclerView cell to a GestureDetector while the RecyclerView
 * offers the touch for interception, and reports the detector's taps and long presses to the
 * listener. It never claims the touch, so the RecyclerView's own scrolling carries on as usual.
 */
package com.branetor.mystatussaver.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a tap on a grid cell into onItemClick and a long press into onItemLongClick, each with the
 * cell and its adapter position; a touch outside every cell calls nothing.
 */
public class RecyclerImageItemClickListener implements RecyclerView.OnItemTouchListener {
    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public RecyclerImageItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent return true on the up of a
                // plain tap, which is the signal onInterceptTouchEvent waits for. After a long
                // press the up returns false, so no click follows it.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // The detector calls onLongPress from a timer while the finger is still down.
                    // The position can be RecyclerView.NO_POSITION (-1) for a cell whose item is
                    // being removed.
                    mListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // Because of the short-circuit, events that fall outside every cell never reach the
        // detector.
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
