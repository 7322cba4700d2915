/*
 * Shows the idle-load screen: two circular progress bars and their labels built from the
 * identified and estimated percentages in DataStore, the user's watts figure, and a two-tab header
 * whose content is a child fragment (IdleLoadRightFragment or IdleLoadLeftFragment) placed in
 * login_fragment_place. The fragment registers itself with the hosting DrPowerLauncher, so each
 * progressChanged call reruns updateProgress and redraws the bars, labels and right tab. The view
 * is inflated once and cached. A stored watts value of 0 starts an asynchronous fetch whose result
 * is saved, shown, and pushed into an open right tab. When the arguments carry showHogScreen, a
 * one-off summary with its own buttons replaces the tabs.
 */
package com.fenletix.drpower.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.views.CircleProgressBar;
import com.fenletix.drpower.webservice.WebAPIInterface;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
This class is used for main screen checking idle load admin as well as end user
 */
public class IdleLoadActivityFragment extends Fragment implements DrPowerLauncher.ProgressChangedListener {

    /**
     * Cached root view, so later onCreateView calls return the same view without inflating or
     * wiring it again.
     */
    View Baseview;
    ImageView imgMenuicon, redDot;
    Bundle mBundle;
    RelativeLayout rlCenter;
    /**
     * Watts shown in the centre, taken from the "totalWatts" preference or from the service
     * response; a value of 0 is what triggers the fetch.
     */
    private int apiwattslevel;
    /**
     * Last fragment created by a click handler or by updateProgress; the watts callback checks it
     * to decide whether the open right tab should receive the new watts.
     */
    private Fragment fragment = null;
    private CircleProgressBar progress = null, custom_progressBar_inner = null;
    private TextView identifiedText, ok, txtvWattsCentre = null,
            txtvPinicon = null, tv_rightpigvalue = null;
    private TextView text_watts;
    private TextView tv_center, tv_left, tv_right;
    /**
     * Static, so it holds the scroll view of the most recently initialised instance; the right-tab
     * click scrolls it to the top.
     */
    public static ScrollView mainScroll;
    Typeface helvetica, helvetica_thin, robotoRegular, robotoBold;
    private LinearLayout headerTab, textNoLayout, textYesLayout, llPigView, llLeft, llRight;
    private RelativeLayout linkButtonLayout;
    private FrameLayout mainLayer, login_selected, register_selection;
    private String StrListSizeValue;
    private FragmentActivity mActivity;
    private String TAG = "IdleLoadActivity";
    private ImageButton Navigateicon = null;
    private ImageView iBbackiconLHS = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured here, before onCreateView, because the preference reads, fonts and view lookups
        // below all depend on it.
        mActivity = getActivity();
        /*
        Check if internet is available or not
         */
        if (!CommonUtil.isConnectedToInternet(mActivity)) {
            // Only a dialog is shown; creation carries on without a connection.
            CommonUtil.showNoNetworkDialog(mActivity);
        }

        // Set the progress changed listener, the class holding this fragment
        // must implement the listener.
        ((DrPowerLauncher) mActivity).setProgressChangedListener(this);
        /*
        Initializing the fonts
         */
        robotoRegular = CommonUtil.getFont(mActivity, 17);
        // Fonts are kept in fields so onCreateView can apply them to individual text views after
        // the layout exists.
        robotoBold = CommonUtil.getFont(mActivity, 4);
        helvetica = CommonUtil.getFont(mActivity, 8);
        helvetica_thin = CommonUtil.getFont(mActivity, 21);
    }

    /*
    (non-Javadoc)
    @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
    */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
        Check if view is already available or not
         */
        if (Baseview == null) {
            Baseview = inflater.inflate(R.layout.activity_idle_load, container, false);
            // Held so init can read showHogScreen; it is the same Bundle that getArguments
            // returns, so clearing the arguments later also empties it.
            mBundle = getArguments();
            // A stored value of 0 is treated as unknown and leads to the network fetch below.
            apiwattslevel = CommonUtil.getIntegerPreference("totalWatts", mActivity);
            String userAuthHeader;
            /*
            Use the admin token for admin login, otherwise the user auth token
             */
            if (CommonUtil.getBooleanPreference("adminLogin", mActivity))
                userAuthHeader = CommonUtil.getStringPreference("admin_acsess_token", mActivity);
            else
                userAuthHeader = CommonUtil.getStringPreference("Userauth", mActivity);
            // The request only starts here and its callback runs later, by which time init has
            // assigned txtvWattsCentre and the other views it updates.
            if (userAuthHeader != null && apiwattslevel == 0) {
                getWattsForUser(userAuthHeader);
            }
            // Must run before the typeface calls below, which use views that init looks up.
            init(Baseview);
            /*
            Replace the font at the field given in the below parameter
             */
            new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) Baseview);
            // These fonts are set after the crawler pass so the crawler does not replace them.
            tv_center.setTypeface(robotoRegular);
            tv_left.setTypeface(robotoRegular);
            tv_right.setTypeface(robotoRegular);
            // Shows the stored watts, which may be 0 until the fetch returns.
            txtvWattsCentre.setText(String.valueOf(apiwattslevel));
            txtvWattsCentre.setTypeface(helvetica_thin);
            text_watts.setTypeface(helvetica_thin);
            txtvPinicon.setTypeface(helvetica);
            tv_rightpigvalue.setTypeface(robotoRegular);
            ok.setTypeface(robotoBold);
            int percentIdentified = com.fenletix.drpower.util.DataStore.getPercentIdentified();
            /*
            Idle load tariff screen that shows the total percentage estimated with identified hogs
             */
            int progressSum = percentIdentified + com.fenletix.drpower.util.DataStore.getPercentEstimated();
            if (percentIdentified > 100) {
                tv_right.setTextColor(ContextCompat.getColor(mActivity, R.color.accent));
                tv_right.setTypeface(robotoBold);
            }
            if (progressSum > 100) {
                tv_center.setTextColor(ContextCompat.getColor(mActivity, R.color.accent));
                tv_center.setTypeface(robotoBold);

                tv_left.setTextColor(ContextCompat.getColor(mActivity, R.color.accent));
                tv_left.setTypeface(robotoBold);
            }
        }
        return Baseview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu icon belongs to the activity, and the click handlers hide it before switching
        // screens, so it is shown again on every resume.
        imgMenuicon.setVisibility(View.VISIBLE);
        // Sent on every resume; whatever handles this action is registered outside this fragment.
        mActivity.sendBroadcast(new Intent("new_message_available"));
    }

    /*
    Initialization of UI controls
     */
    private void init(View vi) {
        // menuicon and red_dot are looked up in the activity, not in this fragment's layout,
        // because they sit in the shared toolbar.
        llPigView = (LinearLayout) vi.findViewById(R.id.llPigView);
        imgMenuicon = (ImageView) mActivity.findViewById(R.id.menuicon);
        redDot = (ImageView) mActivity.findViewById(R.id.red_dot);
        Navigateicon = (ImageButton) vi.findViewById(R.id.imgbtnNavigation);
        // There are no cards to swipe, so the navigation icon is hidden; this is checked once,
        // when the view is built.
        if (DataStore.currentList.size() == 0) {
            Navigateicon.setVisibility(View.GONE);
        }
        iBbackiconLHS = (ImageView) vi.findViewById(R.id.iBbackiconLHS);
        txtvWattsCentre = (TextView) vi.findViewById(R.id.txtvWattsCentre);

        /*
        End user tariff data
         */
        login_selected = (FrameLayout) vi.findViewById(R.id.login_selected);
        register_selection = (FrameLayout) vi.findViewById(R.id.register_selection);

        txtvPinicon = (TextView) vi.findViewById(R.id.pinicon);
        text_watts = (TextView) vi.findViewById(R.id.text_watts);
        tv_rightpigvalue = (TextView) vi.findViewById(R.id.tv_rightpigvalue);

        rlCenter = (RelativeLayout) vi.findViewById(R.id.ll_center);
        llLeft = (LinearLayout) vi.findViewById(R.id.ll_left);
        llRight = (LinearLayout) vi.findViewById(R.id.ll_right);

        tv_right = (TextView) vi.findViewById(R.id.tv_right);
        tv_left = (TextView) vi.findViewById(R.id.tv_left);
        tv_center = (TextView) vi.findViewById(R.id.tv_center);
        /*
        Click on back button and switch on power hog screen.
         */
        iBbackiconLHS.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imgMenuicon.setVisibility(View.GONE);
                redDot.setVisibility(View.GONE);
                PowerHogListFragment fragment = new PowerHogListFragment();
                CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "PowerHogListFragement");
            }
        });

        headerTab = (LinearLayout) vi.findViewById(R.id.header);
        textNoLayout = (LinearLayout) vi.findViewById(R.id.text_no);
        linkButtonLayout = (RelativeLayout) vi.findViewById(R.id.link_button_layout);
        identifiedText = (TextView) vi.findViewById(R.id.identified_text);
        ok = (TextView) vi.findViewById(R.id.ok);
        textYesLayout = (LinearLayout) vi.findViewById(R.id.text_yes);
        mainLayer = (FrameLayout) vi.findViewById(R.id.mainLayer);
        mainScroll = (ScrollView) vi.findViewById(R.id.main_scroll);
        progress = (CircleProgressBar) vi.findViewById(R.id.custom_progressBar);
        custom_progressBar_inner = (CircleProgressBar) vi.findViewById(R.id.custom_progressBar_inner);

        // Both rings use a 0–100 scale: the outer ring shows percentages up to 100 and the inner
        // ring shows only the part above 100.
        custom_progressBar_inner.setMax(100);
        progress.setMax(100);

        // Summary mode: the tabs and header are hidden and the hog view is shown, with buttons
        // that depend on whether the utility is the demo one.
        if (mBundle != null && mBundle.getBoolean("showHogScreen")) {
            headerTab.setVisibility(View.GONE);
            mainLayer.setVisibility(View.GONE);
            llPigView.setVisibility(View.VISIBLE);
            Navigateicon.setVisibility(View.GONE);
            iBbackiconLHS.setVisibility(View.GONE);
            imgMenuicon.setVisibility(View.GONE);
            redDot.setVisibility(View.GONE);
            /*
            Demo name does not find any utility on page. Hence doing exclusive handling.
             */
            if (!"demo".equals(CommonUtil.getStringPreference("utilityRegisteredName", mActivity))) {

                // For a real utility there is only an OK button, and the link buttons are hidden.
                ok.setVisibility(View.VISIBLE);
                // Cleared at once, so if the fragment is rebuilt from its arguments, showHogScreen
                // reads false and the normal progress path runs.
                getArguments().clear();
                linkButtonLayout.setVisibility(View.GONE);
                identifiedText.setText(getString(R.string.we_have_identified_text_selected_utility));
                /*
                OK button for selected utility.
                 */
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imgMenuicon.setVisibility(View.GONE);
                        redDot.setVisibility(View.GONE);
                        PowerHogListFragment fragment = new PowerHogListFragment();
                        CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "PowerHogListFragement");
                    }
                });

            } else {
                // In demo mode the arguments are kept until the user answers. "No" clears them and
                // opens the hog list; "Yes" opens the provider screen with demoMode and showBack
                // set.
                textNoLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getArguments().clear();
                        imgMenuicon.setVisibility(View.GONE);
                        redDot.setVisibility(View.GONE);
                        PowerHogListFragment fragment = new PowerHogListFragment();
                        CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "PowerHogListFragement");

                    }
                });

                textYesLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fragment = new ElectricityProviderMainScreenFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("demoMode", true);
                        bundle.putBoolean("showBack", true);
                        fragment.setArguments(bundle);
                        CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "ElectricityProviderMainScreenFragment");
                    }
                });
            }

            /*
            Assign progress at the end to end user screen
             */
            int percentIdentified = com.fenletix.drpower.util.DataStore.getPercentIdentified();
            int progressSum = percentIdentified + com.fenletix.drpower.util.DataStore.getPercentEstimated();

            progress.setSecondaryProgress(100);
            progress.setProgress(percentIdentified);
            // For example, identified 60 and estimated 55 give an outer ring at 60 with a full
            // secondary ring, and an inner ring at 115 − 100 = 15.
            custom_progressBar_inner.setProgress(progressSum - 100);
            rlCenter.setVisibility(View.VISIBLE);
            tv_center.setVisibility(View.VISIBLE);
            // The label uses the two DataStore fields directly rather than the getters used for
            // the rings.
            tv_center.setText(String.format(getString(R.string.estimated_percent), com.fenletix.drpower.util.DataStore.percentEstimated + com.fenletix.drpower.util.DataStore.percentIdentified));
            // This path never fills tv_right, so the right label stays hidden.
            llRight.setVisibility(View.GONE);
        } else {
            // Normal mode: the rings, labels and right tab are drawn from the current DataStore
            // values.
            updateProgress();
        }

        /*
        Click on the progress bar opens the swipe screen, or the power hog list when there is nothing to swipe.
         */
        progress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imgMenuicon.setVisibility(View.GONE);
                redDot.setVisibility(View.GONE);
                // Opens the swipe deck when cards remain and the hog list otherwise; both cases
                // pass the tag "SwipeDeckScreenFragment".
                if (DataStore.currentList.size() > 0) {
                    fragment = new SwipeDeckScreenFragment();
                } else {
                    fragment = new PowerHogListFragment();
                }

                CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "SwipeDeckScreenFragment");
            }
        });

        /*
        Click on right navigation icon
         */
        Navigateicon.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                imgMenuicon.setVisibility(View.GONE);
                redDot.setVisibility(View.GONE);

                // Always opens the swipe deck; the icon was hidden in init if the list was empty
                // at that time.
                fragment = new SwipeDeckScreenFragment();

                CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "SwipeDeckScreenFragment");
            }

        });

        /*
        Switch to the right tab.
         */
        register_selection.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolls to the top before swapping the tab content.
                mainScroll.fullScroll(ScrollView.FOCUS_UP);
                /*
                Calling the IdleLoadRightFragment class
                 */
                fragment = new IdleLoadRightFragment();
                // The child fragment manager keeps the tab content inside this fragment. replace
                // drops the previous tab, and the tag passed is null because the new fragment has
                // not been added yet.
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.login_fragment_place, fragment, fragment.getTag());
                fragmentTransaction.commit();
                // Each tab sets its own header drawable to mark the selection.
                headerTab.setBackgroundResource(
                        R.drawable.tab_selected);

            }
        });

        /*
        In this tab we show selected hog devices options
         */
        login_selected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                /*
                Calling the IdleLoadLeftFragment class
                 */
                fragment = new IdleLoadLeftFragment();
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.login_fragment_place, fragment, fragment.getTag());
                fragmentTransaction.commit();
                headerTab.setBackgroundResource(R.drawable.tab_selected_right);
            }
        });


    }

    /*
    Update the progress for end users
     */
    private void updateProgress() {
        // Does nothing until rightSelectedList exists and init has found the inner ring, so a
        // progressChanged call that arrives before the view is built is ignored.
        if (com.fenletix.drpower.util.DataStore.rightSelectedList != null) {
            if (custom_progressBar_inner != null) {
                int percentIdentified = com.fenletix.drpower.util.DataStore.getPercentIdentified();
                // Starts as the estimate alone, and the identified part is added only when an
                // estimate exists. With no estimate the sum stays 0 and every estimate branch
                // below is skipped.
                int progressSum = com.fenletix.drpower.util.DataStore.getPercentEstimated();
                if (progressSum > 0) {
                    progressSum += percentIdentified;
                }
                // Everything is reset to zero and hidden first, because this method runs again on
                // every progress change and only the branch that matches should show anything.
                custom_progressBar_inner.setProgress(0);
                progress.setProgress(0);
                progress.setSecondaryProgress(0);
                llRight.setVisibility(View.GONE);
                llLeft.setVisibility(View.GONE);
                rlCenter.setVisibility(View.GONE);
                tv_center.setVisibility(View.GONE);
                if (percentIdentified > 0) {
                    progress.setProgress(percentIdentified);
                    llRight.setVisibility(View.VISIBLE);
                    tv_right.setText(String.format(getString(R.string.identified_text), percentIdentified));
                } else {
                    llRight.setVisibility(View.GONE);
                }
                // Examples: identified 60 and estimated 50 give 110, so the outer ring is full,
                // the inner ring is 10 and the centre reads 110. Identified 55 and estimated 30
                // give 85, which uses the left label. Identified 20 and estimated 30 give 50,
                // which uses the centre label. Identified 0 and estimated 40 give 40, and the
                // estimate appears in the right label.
                if (progressSum > 100) {
                    progress.setSecondaryProgress(100);
                    custom_progressBar_inner.setProgress(progressSum - 100);
                    rlCenter.setVisibility(View.VISIBLE);
                    tv_center.setVisibility(View.VISIBLE);
                    tv_center.setText(String.format(getString(R.string.estimated_percent), progressSum));
                } else if (progressSum > 0 && percentIdentified > 49) {
                    progress.setSecondaryProgress(progressSum);
                    llLeft.setVisibility(View.VISIBLE);
                    tv_left.setText(String.format(getString(R.string.estimated), progressSum));
                } else if (progressSum > 0 && percentIdentified > 0) {
                    progress.setSecondaryProgress(progressSum);
                    rlCenter.setVisibility(View.VISIBLE);
                    tv_center.setVisibility(View.VISIBLE);
                    tv_center.setText(String.format(getString(R.string.estimated_percent), progressSum));
                } else if (progressSum > 0 && percentIdentified == 0) {
                    progress.setSecondaryProgress(progressSum);
                    llRight.setVisibility(View.VISIBLE);
                    tv_right.setText(String.format(getString(R.string.estimated), progressSum));
                }


                // Counts every device in the list, while the left tab only shows those with a name
                // and a positive impact.
                StrListSizeValue = String.valueOf(com.fenletix.drpower.util.DataStore.rightSelectedList.size());
                tv_rightpigvalue.setText(StrListSizeValue);
                /*
                Show right fragment as open screen
                 */
                fragment = new IdleLoadRightFragment();
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.login_fragment_place, fragment, fragment.getTag());
                fragmentTransaction.commit();
                headerTab.setBackgroundResource(R.drawable.tab_selected);
            }
        }
    }

    /*
    Get watts by user login
     */
    public void getWattsForUser(String userAuth) {
        // A new Retrofit instance is built on every call.
        try {
            Log.d(TAG, "Get Watts Calling >>>>");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            WebAPIInterface service = retrofit.create(WebAPIInterface.class);

            Call<ResponseBody> call = null;
            // Admin login sends the admin token with the stored Uid and ignores the userAuth
            // argument; otherwise only userAuth is sent.
            if (CommonUtil.getBooleanPreference("adminLogin", mActivity))
                call = service.getWattsByUserUid(CommonUtil.getStringPreference("admin_acsess_token", mActivity), CommonUtil.getStringPreference("Uid", getActivity()));
            else
                call = service.getWattsByUser(userAuth);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // For a 404, the error body is read as a JSON array, the first object's
                        // message goes to the activity, and the method returns before the body is
                        // read.
                        if (response.code() == 404) {
                            ((DrPowerLauncher) mActivity).handle404Error(new JSONArray(response.errorBody().string()).getJSONObject(0).getString("message"));
                            return;
                        }
                        // The body is expected to be a bare integer. For other unsuccessful codes
                        // Retrofit leaves body() null, so the resulting exception lands in the
                        // catch below and shows the dialog.
                        String result = response.body().string().trim();
                        Log.d(TAG, "onResponse: " + call.toString() + "   " + response.isSuccessful() + "   " + result);
                        if (response.isSuccessful()) {
                            if (CommonUtil.isHavingValue(result)) {
                                // Non-numeric text throws NumberFormatException, which is also
                                // caught and shown as the dialog.
                                int wattsLevel = Integer.parseInt(result);
                                Log.d(TAG, "Getting Watts " + wattsLevel);
                                // Saving a non-zero value means the next onCreateView skips the
                                // fetch.
                                CommonUtil.saveIntegerPreferences("totalWatts", wattsLevel, mActivity);
                                apiwattslevel = wattsLevel;
                                txtvWattsCentre.setText(String.valueOf(apiwattslevel));
                                // The watts are pushed only when the current child fragment is the
                                // right tab and its view exists.
                                if (fragment instanceof IdleLoadRightFragment && fragment.getView() != null)
                                    ((IdleLoadRightFragment) fragment).setWatts(apiwattslevel);
                            } else {
                                Log.d(TAG, "result Null " + result);
                            }

                        }
                    } catch (Exception e) {
                        Log.d(TAG, " Error >> " + e.getMessage());
                        CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                    // Network or conversion failures end in the same generic dialog.
                    CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);

                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or enqueuing the request, not errors inside the
            // callbacks.
            Log.e(TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void progressChanged() {
        // DrPowerLauncher calls this through the listener registered in onCreate.
        updateProgress();
    }
}
