/*
 * Shows and hides one app-wide loading overlay from any thread. setInstance must run first to
 * store the activity and views in static fields; until then show and hide do nothing. Each call
 * posts the visibility change to the UI thread, and the scroll indicators are only ever hidden
 * here, never shown.
 */
package com.fenletix.drpower.util;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class ProgressBarAnimation {

    private static Activity mActivity;
    private static RelativeLayout mProgressLayer;
    private static ProgressBar mProgressBar;
    private static RelativeLayout mScrollProgressLayer;
    private static ProgressBar mScrollProgressBar;

    // the scroll layer and bar may be null
    public static void setInstance(Activity activity, RelativeLayout progressLayer, ProgressBar progressBar,
                                   RelativeLayout scrollProgressLayer, ProgressBar scrollProgressBar) {
        // The last call wins: registering another activity replaces all five references, including
        // with null.
        mActivity = activity;
        mProgressLayer = progressLayer;
        mProgressBar = progressBar;
        mScrollProgressLayer = scrollProgressLayer;
        mScrollProgressBar = scrollProgressBar;
    }

    public static void showProgress() {
        setVisibility(View.VISIBLE);
    }

    public static void hideProgress() {
        setVisibility(View.GONE);
    }

    private static void setVisibility(final int visibility) {
        // Without an activity there is no UI thread to post to, so the call is dropped silently.
        if (mActivity == null) {
            return;
        }
        // runOnUiThread runs the change at once when already on the UI thread, otherwise it queues
        // it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressLayer != null) {
                    mProgressLayer.setVisibility(visibility);
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(visibility);
                }
                // Hiding also clears the scroll indicators, but showing leaves them as they are,
                // so another path must make them visible.
                if (visibility == View.GONE && mScrollProgressLayer != null) {
                    mScrollProgressLayer.setVisibility(View.GONE);
                }
                if (visibility == View.GONE && mScrollProgressBar != null) {
                    mScrollProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
