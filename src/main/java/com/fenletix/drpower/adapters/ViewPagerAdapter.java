/*
 * Builds the pages of an onboarding pager that explains a home's idle power draw in watts. The
 * constructor and setWatts turn the wattage into six descending scale labels, which
 * instantiateItem writes onto the inflated pages. Page 0 shows the scale with an HTML explanation
 * in a WebView, page 1 adds a background image and description picked by wattage band, and the
 * last page shows a circular gauge. Tapping OK on the last page runs a closing animation and then
 * opens DrPowerLauncher. Static layout fields let horizontalviewpager hide the watts scales while
 * a swipe is in progress.
 */
package com.fenletix.drpower.adapters;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.views.CircleProgressBar;

public class ViewPagerAdapter extends PagerAdapter {

    private static final String TAG = "DRPOWER";
    Activity mActivity;
    int[] imageArray;
    /**
     * Static so that the static scrollPage can reach them. They hold the layouts from the most
     * recently inflated pages 0 and 1 and stay null until those pages have been built.
     */
    private static RelativeLayout watsLayoutFirst, watsLayoutSecond;
    public double totalAnnualCost;
    public double idleLoadAnnualCost;
    public double idleVsTotalPercent;
    public horizontalviewpager mainLayout;
    TextView tv_decrption, second_webViewDescription, txtvwatts, txtvwatts1,
            txtvwatts2, txtvwatts3, txtvwatts4, txtvwatts5, txtvwatts6;
    TextView tvWatts1, tvWatts2, tvWatts3, tvWatts4, tvWatts5, tvWatts6, tvWattsValue, tvWattsCentre;
    TextView btn_ok;
    public FrameLayout flSecondView, flFourthView;
    /**
     * Replaced by the constructor argument, so this default only matters to the field initialisers
     * above it.
     */
    public int totWatts = 261;
    public String yearlysaveingstring = "Other homes with similar idle loads were able to reduce it by 20%, saving $160 per year.";
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    private Typeface boldtypeface;
    /**
     * Gauge values on a scale of 300, the maximum set on the progress bar. Primary progress is 300
     * - 235 = 65 and the secondary progress is set to 235 on the last page.
     */
    int pStatus = 235;
    int progress = 300 - pStatus;
    int secondaryStatus = 0;
    WebView webViewDescription;
    int secondaryCount = 0;
    Handler handler = null;
    int count = 0;
    /**
     * The step between neighbouring scale labels. It is recomputed from the wattage only when the
     * wattage is positive.
     */
    int wattsRangeDifference = 50;
    int currentpostion;
    CircleProgressBar mCircleProgress = null;
    boolean isRedirected = false;
    /**
     * Filled top-down with the six labels, largest first, and copied in order onto tvWatts1..6 and
     * txtvwatts1..6.
     */
    String[] mWattsRanges = new String[6];
    Constants cons;

    /**
     * Called on every touch move (false) and touch up (true) from horizontalviewpager, so the
     * scales disappear during a drag and return when the finger lifts.
     */
    public static void scrollPage(boolean isScroll) {
        if (isScroll) {
            watsLayoutFirst.setVisibility(View.VISIBLE);
            watsLayoutSecond.setVisibility(View.VISIBLE);
        } else {
            watsLayoutSecond.setVisibility(View.GONE);
            watsLayoutFirst.setVisibility(View.GONE);
        }
    }

    public ViewPagerAdapter(Activity mActivity, int[] imagearray, int totalWatts) {
        this.imageArray = imagearray;
        this.mActivity = mActivity;
        pref = this.mActivity.getApplicationContext()
                .getSharedPreferences("DRPOWER_APP_PREF",
                        Context.MODE_PRIVATE);
        editor = pref.edit();
        totWatts = totalWatts;
        // At zero watts no labels are computed and every mWattsRanges entry stays null.
        if (totWatts > 0) {
            wattsRangeDifference = CommonUtil
                    .getRangeDifference(totalWatts);
            wattsCalculation(totWatts);
        }
        cons = new Constants();
    }

    /**
     * Builds six labels spaced wattsRangeDifference apart so that the total falls inside the
     * scale. With a total of 261 and a step of 50, 261/50*50 gives 250, and 250 + 100 gives 350 W,
     * then 300, 250, 200, 150 and 100 W.
     */
    public void wattsCalculation(int totalWatts) {
        int tempFirstRange = ((totalWatts / wattsRangeDifference) * wattsRangeDifference);
        // An exact multiple would land on a label line, so it is shifted half a step. With 300 and
        // a step of 50 the base becomes 275, giving 375, 325, 275, 225, 175 and 125 W, and 300
        // sits between two labels.
        if (totalWatts % wattsRangeDifference == 0)
            tempFirstRange = tempFirstRange - (wattsRangeDifference / 2);
        int tempWatts = tempFirstRange + (wattsRangeDifference * 2);
        int count = 0;
        mWattsRanges[count++] = tempWatts + " W";
        mWattsRanges[count++] = (tempWatts - wattsRangeDifference) + " W";
        mWattsRanges[count++] = (tempWatts - wattsRangeDifference
                - wattsRangeDifference)
                + " W";
        mWattsRanges[count++] = (tempWatts - wattsRangeDifference
                - wattsRangeDifference - wattsRangeDifference)
                + " W";
        mWattsRanges[count++] = (tempWatts - wattsRangeDifference
                - wattsRangeDifference - wattsRangeDifference
                - wattsRangeDifference)
                + " W";
        mWattsRanges[count] = (tempWatts - wattsRangeDifference
                - wattsRangeDifference - wattsRangeDifference
                - wattsRangeDifference - wattsRangeDifference)
                + " W";
    }

    @Override
    public int getCount() {
        // Also stores the count in DataStore as a side effect; horizontalviewpager reads it back
        // in onPageScrolled.
        DataStore.setSlidingadaptercount(imageArray.length);
        return imageArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Any exception is logged and null is returned instead of a page. Because isViewFromObject
        // compares by identity, no view will then be matched to that slot.
        try {
            this.currentpostion = position;
            View v = mActivity.getLayoutInflater().inflate(
                    imageArray[position], container, false);
            FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity,
                    13);
            fontChanger.replaceFonts((ViewGroup) v);

            // Pages 0 and 1 share one layout treatment: wattage scale views, an arrow, and a
            // layout that scrollPage can toggle.
            if (position == 0 && v != null) {
                DataStore.setIsveticalstop(false);
                tvWattsValue = (TextView) v.findViewById(R.id.tvWattsValue);
                tvWatts1 = (TextView) v.findViewById(R.id.tvWatts1);
                tvWatts2 = (TextView) v.findViewById(R.id.tvWatts2);
                tvWatts3 = (TextView) v.findViewById(R.id.tvWatts3);
                tvWatts4 = (TextView) v.findViewById(R.id.tvWatts4);
                tvWatts5 = (TextView) v.findViewById(R.id.tvWatts5);
                tvWatts6 = (TextView) v.findViewById(R.id.tvWatts6);

                webViewDescription = (WebView) v
                        .findViewById(R.id.webViewDescription);
                watsLayoutFirst = (RelativeLayout) v
                        .findViewById(R.id.wats_layout_first);
                ImageView watsArrow = (ImageView) v.findViewById(R.id.watsImg);
                Point size = CommonUtil.getSize(mActivity);
                // The arrow's top margin is one and a half sixths of the screen height. On a 1920
                // px tall screen, 1920/6 = 320 and 320*3/2 = 480 px.
                int height = size.y / 6;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watsArrow
                        .getLayoutParams();
                params.topMargin = height * 3 / 2;
                watsArrow.setLayoutParams(params);
                watsArrow.requestLayout();
                wattsFunctionality(v, position);
            }
            if (position == 1 && v != null) {
                DataStore.setIsveticalstop(false);
                flSecondView = (FrameLayout) v.findViewById(R.id.flSecondView);
                tv_decrption = (TextView) v.findViewById(R.id.tv_decrption);
                txtvwatts = (TextView) v.findViewById(R.id.txtvwatts);
                txtvwatts1 = (TextView) v.findViewById(R.id.txtvwatts1);
                txtvwatts2 = (TextView) v.findViewById(R.id.txtvwatts2);
                txtvwatts3 = (TextView) v.findViewById(R.id.txtvwatts3);
                txtvwatts4 = (TextView) v.findViewById(R.id.txtvwatts4);
                txtvwatts5 = (TextView) v.findViewById(R.id.txtvwatts5);
                txtvwatts6 = (TextView) v.findViewById(R.id.txtvwatts6);
                watsLayoutSecond = (RelativeLayout) v
                        .findViewById(R.id.watt_layout_second);
                ImageView watsArrow = (ImageView) v.findViewById(R.id.watsImg);
                Point size = CommonUtil.getSize(mActivity);
                int height = size.y / 6;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watsArrow
                        .getLayoutParams();
                params.topMargin = height * 3 / 2;
                watsArrow.setLayoutParams(params);
                watsArrow.requestLayout();
                wattsFunctionality(v, position);
            }

            // Checked on its own, not as an else branch, so if the pager had only two pages, page
            // 1 would get both the scale and the gauge setup.
            if (position == getCount() - 1) {
                // Marks the final page in DataStore, separately from the false value written on
                // pages 0 and 1.
                DataStore.setIsveticalstop(true);
                v.setTag(position);
                secondaryCount = pStatus;
                flFourthView = (FrameLayout) v
                        .findViewById(R.id.flFourthView);
                second_webViewDescription = (TextView) v
                        .findViewById(R.id.second_webViewDescription);
                Typeface tpFvbstrongot = CommonUtil.getFont(mActivity,
                        8);
                Typeface tpRobotomedium = CommonUtil.getFont(mActivity,
                        21);
                tvWattsCentre = (TextView) v
                        .findViewById(R.id.txtvWattsCentre);
                btn_ok = (TextView) v.findViewById(R.id.btn_ok);
                tvWattsCentre.setText(totWatts + "");
                tvWattsCentre.setTypeface(tpRobotomedium);
                TextView idleload = (TextView) v
                        .findViewById(R.id.idle_load_text);
                idleload.setTypeface(tpFvbstrongot);
                TextView totalwatts = (TextView) v
                        .findViewById(R.id.text_watts);
                totalwatts.setTypeface(tpRobotomedium);
                mCircleProgress = (CircleProgressBar) v
                        .findViewById(R.id.custom_progressBar);
                // The maximum of 300 matches the 300 in the progress field initialiser, so the
                // gauge starts at 65/300 primary and 235/300 secondary.
                mCircleProgress.setMax(300);
                mCircleProgress.setProgress(progress);
                mCircleProgress.setSecondaryProgress(secondaryCount);
                second_webViewDescription.setTypeface(CommonUtil.getFont(
                        mActivity, 13));
                btn_ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Records in preferences that the watts screen has been completed before
                        // the gauge animates away.
                        CommonUtil.saveBooleanPreferences("watts_screen", true, mActivity);
                        anim(progress, secondaryCount);
                        // Hiding the button stops the closing animation from being started a
                        // second time.
                        btn_ok.setVisibility(View.GONE);
                    }
                });
            }
            container.addView(v);
            return v;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Over 2 s with deceleration, both gauge values animate to 0 while the description fades out.
     * When that ends, the description is replaced with a centred message at full opacity, and 500
     * ms later DrPowerLauncher starts and this activity finishes.
     */
    private void anim(int progress, int secondarycountval) {
        // ObjectAnimator sets properties by name through reflection, so CircleProgressBar needs
        // setters for "progress" and "secondaryProgress" that accept a float.
        ObjectAnimator objectAnimatorone = ObjectAnimator.ofFloat(
                mCircleProgress, "progress", progress, 0);
        ObjectAnimator objectAnimatortwo = ObjectAnimator.ofFloat(
                mCircleProgress, "secondaryProgress", secondarycountval, 0);
        ObjectAnimator objectAnimatorthree = ObjectAnimator.ofFloat(
                second_webViewDescription, "alpha", 1f, 0f);
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(objectAnimatorone, objectAnimatortwo, objectAnimatorthree);
        animSetXY.setDuration(2000L);
        animSetXY.setInterpolator(new DecelerateInterpolator());
        animSetXY.start();
        animSetXY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                second_webViewDescription.setText(mActivity.getString(R.string.lets_find_hogs));
                second_webViewDescription.setGravity(Gravity.CENTER);
                second_webViewDescription.setAlpha(1f);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        Intent mainIntent = new Intent(mActivity,
                                DrPowerLauncher.class);
                        mActivity.startActivity(mainIntent);
                        mActivity.finish();
                    }
                }, 500);

            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });


    }

    /**
     * Writes the scale labels and texts into the fields bound by instantiateItem, so it must run
     * after those findViewById calls for the same position.
     */
    private void wattsFunctionality(View v, int position) {
        v.setTag(position);
        if (position == 1) {
            int count = 0;
            int resId = 0;
            // Chooses the band for the image and description. Zero uses index 0, 3000 W and above
            // uses the last index, and anything else uses the entry just before the first
            // threshold in wattsListArray that exceeds the total.
            if (totWatts == 0) {
                resId = Constants.wattsImageArray[0];
                tv_decrption.setText(Constants.wattsDescriptionArray[0]);
            } else if (totWatts < 3000) {
                for (int i = 0; i < Constants.wattsListArray.length; i++) {
                    if (totWatts < Constants.wattsListArray[i]) {
                        resId = Constants.wattsImageArray[i - 1];
                        tv_decrption.setText(Constants.wattsDescriptionArray[i - 1]);
                        break;
                    }
                }
            } else {
                resId = Constants.wattsImageArray[Constants.wattsListArray.length - 1];
                tv_decrption.setText(Constants.wattsDescriptionArray[Constants.wattsListArray.length - 1]);
            }
            // If the loop finds no threshold above the total, resId stays 0 and the description is
            // left unchanged.
            flSecondView.setBackgroundResource(resId);
            txtvwatts1.setText(mWattsRanges[count++]);
            txtvwatts2.setText(mWattsRanges[count++]);
            txtvwatts3.setText(mWattsRanges[count++]);
            txtvwatts4.setText(mWattsRanges[count++]);
            txtvwatts5.setText(mWattsRanges[count++]);
            txtvwatts6.setText(mWattsRanges[count++]);
            txtvwatts.setText(totWatts + "");
        }
        if (position == 0) {
            int count = 0;
            tvWatts1.setText(mWattsRanges[count++]);
            tvWatts2.setText(mWattsRanges[count++]);
            tvWatts3.setText(mWattsRanges[count++]);
            tvWatts4.setText(mWattsRanges[count++]);
            tvWatts5.setText(mWattsRanges[count++]);
            tvWatts6.setText(mWattsRanges[count++]);
            tvWattsValue.setText(totWatts + "");
            // The page 0 text is built as HTML so that the WebView can load the Roboto Light font
            // from the app assets and justify the paragraph. The wattage is inserted directly into
            // the sentence.
            String text = "<html><head>"
                    + "<style type=\"text/css\">@font-face {font-family: MyFont;src: url('file:///android_asset/fonts/Roboto-Light.ttf')}body {color:white;font-family: MyFont;font-size: medium;text-align: justify;}p{   font-family:\"MyFont\"}"
                    + "</style></head>"
                    + "<body><p>"
                    + "Idle load comes from all the plugged in devices in your home even when no one is using them. This means that your home uses "
                    + totWatts + " watts of electricity every second of the day, whether you're home or not."
                    + "</p></body></html>";
            // A transparent background lets the page's own background show behind the white text.
            webViewDescription.setBackgroundColor(Color.TRANSPARENT);
            webViewDescription.loadDataWithBaseURL("", text, "text/html",
                    "utf-8", "");
        }

        if (position == getCount() - 1) {
            second_webViewDescription = (TextView) v.findViewById(R.id.second_webViewDescription);

        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state, so pages are rebuilt from the
        // current fields.
        return null;
    }

    /**
     * Changes the wattage after construction. A zero or negative value keeps the previous labels
     * and step but still refreshes the pages.
     */
    public void setWatts(int totWatts) {
        this.totWatts = totWatts;
        if (this.totWatts > 0) {
            wattsRangeDifference = CommonUtil
                    .getRangeDifference(this.totWatts);
            wattsCalculation(this.totWatts);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, which is
        // how setWatts gets its new labels and texts shown.
        return POSITION_NONE;
    }
}
