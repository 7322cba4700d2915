/*
 * Shows a three-page idle-load tutorial in a pager, with a dot indicator, and gives the pager's
 * adapter the user's total idle load in watts. The value is read from the "totalWatts" preference.
 * When that reads 0 it is fetched from the server, saved under the same key and pushed into the
 * adapter. SwipeVisiblity is static, so pager code can call it with the current page index. It
 * reads the static indicator that onCreate assigns, so it can only work after onCreate has run.
 */
package com.fenletix.drpower.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.fenletix.drpower.R;
import com.fenletix.drpower.adapters.ViewPagerAdapter;
import com.fenletix.drpower.adapters.horizontalviewpager;
import com.fenletix.drpower.model.ExceptionHandler;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.webservice.WebAPIInterface;

import me.relex.circleindicator.CircleIndicator;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Watts tutorial: the user's idle load shown page by page
 */
public class WattsDetailsList extends Activity {

    /**
     * The order of this array is the page order, and its length gives SwipeVisiblity the index of
     * the last page.
     */
    private static final int[] layouts = {R.layout.watts_page_first, R.layout.watts_page_second, R.layout.watts_page_last};
    private static CircleIndicator indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is set process-wide for every thread, so any later uncaught crash starts
        // ErrorActivity from this activity and ends the process.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(WattsDetailsList.this));
        setContentView(R.layout.activity_watts_details);

        horizontalviewpager viewPager = (horizontalviewpager) findViewById(R.id.watts_pager);
        indicator = (CircleIndicator) findViewById(R.id.watts_indicator);
        viewPager.setActivity(this);
        viewPager.setstopscroll(true);
        int totalWatts = CommonUtil.getIntegerPreference("totalWatts", this);
        // The adapter is built with the stored value, which may be 0 until the server answers and
        // setWatts updates it.
        ViewPagerAdapter adapter = new ViewPagerAdapter(this, layouts, totalWatts);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // getIntegerPreference returns 0 for a missing key, so 0 means "never fetched". A real
        // load of 0 W saved from the server also triggers a new fetch on every visit.
        if (totalWatts == 0) {
            getWattsForUser(adapter);
        }
    }

    /*
    Only demo homes bring their watts along: the others get the idle load from the server, the admin view by the user's uid
     */
    private void getWattsForUser(final ViewPagerAdapter adapter) {
        // A new Retrofit client is built on each fetch; its Gson converter is only registered
        // here, because the call below asks for the raw ResponseBody.
        WebAPIInterface service = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(WebAPIInterface.class);
        Call<ResponseBody> call;
        // With the "adminLogin" flag the call is authorised by the admin token and names the user
        // by "Uid"; otherwise the user's own "Userauth" token is sent.
        if (CommonUtil.getBooleanPreference("adminLogin", this))
            call = service.getWattsByUserUid(CommonUtil.getStringPreference("admin_acsess_token", this), CommonUtil.getStringPreference("Uid", this));
        else
            call = service.getWattsByUser(CommonUtil.getStringPreference("Userauth", this));
        // enqueue returns at once; on Android, Retrofit delivers both callbacks on the main
        // thread, so the adapter is updated directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // The body must be a bare integer, e.g. " 145\n" trims to "145" and parses
                        // to 145. Any other text, or a null body, throws, is logged below, and
                        // leaves the preference at 0 so the next visit tries again.
                        int watts = Integer.parseInt(response.body().string().trim());
                        // The value is saved before the adapter is told, so other screens that
                        // read "totalWatts" see the same number.
                        CommonUtil.saveIntegerPreferences("totalWatts", watts, WattsDetailsList.this);
                        adapter.setWatts(watts);
                    }
                } catch (Exception e) {
                    Log.d("WattsDetailsList", " Error >> " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged; the pages keep showing the value they were
                // built with.
                Log.d("WattsDetailsList", "onFailure: " + t.getMessage());
            }
        });
    }

    /*
    The page indicator is hidden on the last page, which has its own OK button
     */
    public static void SwipeVisiblity(int position) {
        // With 3 layouts, page index 2 hides the indicator and indices 0 and 1 show it; INVISIBLE
        // keeps its space, so the pager does not move.
        indicator.setVisibility(position == layouts.length - 1 ? View.INVISIBLE : View.VISIBLE);
    }
}
