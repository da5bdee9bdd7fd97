/*
 * ViewPager that reports confirmed single taps to an optional click listener and catches
 * IllegalArgumentException during touch interception. Each intercepted event goes to the gesture
 * detector first, then to ViewPager's own interception logic. Only the latter decides the return
 * value.
 */
package com.midatec.filemanager.devtools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;
import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {
    private OnViewClickListener clickListener;
    /**
     * Built in both constructors, so it is never null once the view exists.
     */
    private GestureDetectorCompat gestureDetector;

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener() {
        }

        /**
         * Called only after the detector rules out a double tap. Returns true whether or not a
         * listener is set.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (HackyViewPager.this.clickListener != null) {
                HackyViewPager.this.clickListener.onViewClicked(HackyViewPager.this);
            }
            return true;
        }
    }

    public interface OnViewClickListener {
        void onViewClicked(View view);
    }

    public HackyViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    }

    public void setClickEvent(OnViewClickListener onViewClickListener) {
        this.clickListener = onViewClickListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        try {
            // The detector's result is ignored, so tap detection never changes whether the pager
            // intercepts.
            this.gestureDetector.onTouchEvent(motionEvent);
            return super.onInterceptTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public HackyViewPager(Context context) {
        super(context);
        this.gestureDetector = new GestureDetectorCompat(context, new GestureListener());
    }
}
