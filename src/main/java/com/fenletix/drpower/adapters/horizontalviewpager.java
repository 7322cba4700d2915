/*
 * A ViewPager whose swiping can be switched off with setstopscroll. While swiping is allowed, each
 * drag hides the adapter's watts scales through ViewPagerAdapter.scrollPage, and lifting the
 * finger shows them again. Every scroll update reports the current page to
 * WattsDetailsList.SwipeVisiblity.
 */
package com.fenletix.drpower.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.util.DataStore;

import me.relex.circleindicator.CircleIndicator;

public class horizontalviewpager extends ViewPager {

    boolean isLastScreenReached = false;
    private String TAG = "horizontalviewpager";
    private int currentpostion;
    /**
     * When false, onTouchEvent consumes nothing, so the pager cannot be swiped.
     */
    public boolean Bstop = true;
    CircleIndicator indicator;

    public horizontalviewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    Activity mActivity;

    private void init() {
        isLastScreenReached = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (Bstop) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                Log.d("TouchTest", "Touch down");
                ViewPagerAdapter.scrollPage(false);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                Log.d("TouchTest", "Touch up");
                ViewPagerAdapter.scrollPage(true);
            }
            // isLastScreenReached is only set false in this code, so touches pass to ViewPager
            // while Bstop is true.
            if (!isLastScreenReached)
                return super.onTouchEvent(event);
            else
                return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepting means the pager only receives touches that its child views do not
        // consume.
        return false;
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        Log.d(TAG, (DataStore.getSlidingadaptercount() - 1) + " teh minus values " + DataStore.getSlidingadaptercount() + " The position is " + position);
        currentpostion = position;
        WattsDetailsList.SwipeVisiblity(currentpostion);
    }

    private MotionEvent swapXY(MotionEvent event) {
        if (isLastScreenReached)
            return event;
        float width = getWidth();
        getHeight();

        // Dividing by the width and multiplying back leaves the coordinate unchanged apart from
        // float rounding, so this swaps x and y.
        float newX = (event.getY() / width) * width;
        float newY = (event.getX() / width) * width;

        event.setLocation(newX, newY);

        return event;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setstopscroll(boolean bstop) {
        Bstop = bstop;
    }

}
