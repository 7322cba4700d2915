package com.fenletix.drpower.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.fenletix.drpower.R;
import com.fenletix.drpower.adapters.ViewPagerAdapter;
import com.fenletix.drpower.adapters.horizontalviewpager;
import com.fenletix.drpower.model.ExceptionHandler;
import com.fenletix.drpower.util.CommonUtil;

import me.relex.circleindicator.CircleIndicator;

/**
 * Watts tutorial: the user's idle load shown page by page
 */
public class WattsDetailsList extends Activity {

    private static final int[] layouts = {R.layout.watts_page_first, R.layout.watts_page_second, R.layout.watts_page_last};
    private static CircleIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(WattsDetailsList.this));
        setContentView(R.layout.activity_watts_details);

        horizontalviewpager viewPager = (horizontalviewpager) findViewById(R.id.watts_pager);
        indicator = (CircleIndicator) findViewById(R.id.watts_indicator);
        viewPager.setActivity(this);
        viewPager.setstopscroll(true);
        viewPager.setAdapter(new ViewPagerAdapter(this, layouts, CommonUtil.getIntegerPreference("totalWatts", this)));
        indicator.setViewPager(viewPager);
    }

    /*
    The page indicator is hidden on the last page, which has its own OK button
     */
    public static void SwipeVisiblity(int position) {
        indicator.setVisibility(position == layouts.length - 1 ? View.INVISIBLE : View.VISIBLE);
    }
}
