package com.jalrodex.android.security.shredderenterprise.listners;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Utility class to detect Swipe gestures.
 */
public class MyGestureListener implements View.OnTouchListener {

    public GestureDetector mGestureDetector;
    public SwipeGestureCallBack mSwipeGestureCallBack;

    /**
     * Listener to receive swipe events.
     */
    public interface SwipeGestureCallBack {
        /**
         * Called when left or right swipe is done.
         *
         * @param direction the direction of the swipe
         */
        void onSwipe(SWIPE_DIRECTION direction);
    }

    public enum SWIPE_DIRECTION {
        _LEFT,
        _RIGHT
    }

    /**
     * Constructs the swipe gesture listener
     *
     * @param context the application context
     */
    public MyGestureListener(Context context) {

        mGestureDetector = new GestureDetector(context, new FlingGestureListener());
    }

    /**
     * Sets the SwipeGestureCallBack to notify the interested objects
     *
     * @param swipeGestureCallBack callback when swipe gesture is done.
     */
    public void setSwipeGestureCallBack(SwipeGestureCallBack swipeGestureCallBack) {

        this.mSwipeGestureCallBack = swipeGestureCallBack;
    }

    /*
     *  @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // performClick runs for every touch event passed in, not only for taps.
        v.performClick();
        // On ACTION_DOWN this returns true because onDown returns true.
        return mGestureDetector.onTouchEvent(event);
    }

    public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // e1 can be null when the detector missed the down event, and such flings are ignored.
            if (e1 != null && e2 != null) {
                // Only mostly horizontal flings count: dx 50 with dy 30 passes, dx 30 with dy 50
                // does not.
                if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY() - e2.getY())) {
                    // Needs more than 20 pixels of travel, e.g. e1.x 300 to e2.x 250 is a left
                    // swipe. mSwipeGestureCallBack must be set by now, as it is not null-checked.
                    if (((e1.getX() - e2.getX()) > 20) && Math.abs(velocityX) > 0) {
                        mSwipeGestureCallBack.onSwipe(SWIPE_DIRECTION._LEFT);
                    } else if (((e2.getX() - e1.getX()) > 20) && Math.abs(velocityX) > 0) {
                        mSwipeGestureCallBack.onSwipe(SWIPE_DIRECTION._RIGHT);
                    }
                }
            }
            // false leaves the fling unconsumed.
            return false;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true here is required for the detector to keep tracking the gesture and
            // later deliver onFling.
            return true;
        }

    }
}
