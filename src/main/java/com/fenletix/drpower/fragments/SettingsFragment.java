/*
 * A settings screen that inflates its layout once and reuses it on later onCreateView calls,
 * sending every button to one click handler. Stored preferences decide the button state: demo mode
 * shows the clear-inventory and exit-demo buttons, and admin login disables clear inventory.
 * Clicks open the about fragment or the tutorial activity, or ask the host DrPowerLauncher to
 * clear inventory. Logout and exit-demo stop the chat connection service, clear notifications, the
 * static DataStore lists and the saved session preferences, then open ElectricityProvider and
 * finish the host.
 */
package com.fenletix.drpower.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.ElectricityProvider;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.chatView.RoosterConnectionService;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.ProgressBarAnimation;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    FragmentActivity mActivity;
    TextView about_dr_power, go_through_tutorial_again, clear_inventory,
            exit_demo_mode,logoutBtn;
    private RelativeLayout mScrollProgressLayer;

    /**
     * Holds the intent used to stop RoosterConnectionService; both sign-out paths overwrite it
     * before use.
     */
    Intent intent;

    // Relativelayout to show progressbar
    private RelativeLayout mProgressLayer = null;

    // Progressbar instance
    private ProgressBar mProgressBar = null;

    // Scroll progressbar instance
    private ProgressBar mScrollProgressBar = null;

    TextView tv_progresstext;
    /**
     * Cached root view. It stays non-null after the first inflation, and initProgressBar looks up
     * its overlay views here, so it needs onCreateView to have run first.
     */
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call builds and wires the view. Later calls, such as returning from the
        // back stack, skip the preference checks, so a changed isDemoDP or adminLogin value only
        // shows once the view is built again.
        if (view == null) {

            // Inflated without a parent view, so the returned tree is not attached here and the
            // fragment manager adds it to the container.
            view = inflater.inflate(R.layout.settings_layout, null);
        mActivity = getActivity();
        about_dr_power = (TextView) view
                .findViewById(R.id.about_dr_power);
        go_through_tutorial_again = (TextView) view
                .findViewById(R.id.go_through_tutorial_again);
        clear_inventory = (TextView) view.findViewById(R.id.clear_inventory);
        exit_demo_mode = (TextView) view.findViewById(R.id.exit_demo_mode);
        logoutBtn = (TextView) view.findViewById(R.id.logoutBtn);
        // The button is disabled, not hidden, so an admin in demo mode still sees it but taps do
        // not reach onClick.
        if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
            clear_inventory.setEnabled(false);
        }

        about_dr_power.setOnClickListener(this);
        go_through_tutorial_again.setOnClickListener(this);
        clear_inventory.setOnClickListener(this);
        exit_demo_mode.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
        // Runs after the admin check, so a demo-mode admin gets a visible but disabled
        // clear-inventory button.
        if (CommonUtil.getBooleanPreference("isDemoDP", mActivity)) {
            exit_demo_mode.setVisibility(View.VISIBLE);
            clear_inventory.setVisibility(View.VISIBLE);

        } else {
            exit_demo_mode.setVisibility(View.GONE);
            clear_inventory.setVisibility(View.GONE);

        }

        // All five buttons get the same font from CommonUtil with the same argument.
        about_dr_power.setTypeface(CommonUtil.getFont(getActivity(),
                13));
        go_through_tutorial_again.setTypeface(CommonUtil.getFont(getActivity(),
                13));
        clear_inventory.setTypeface(CommonUtil.getFont(getActivity(),
                13));
        exit_demo_mode.setTypeface(CommonUtil.getFont(getActivity(),
                13));
        logoutBtn.setTypeface(CommonUtil.getFont(getActivity(),
                13));}
        else {


            // When the cached view is reused, the host is cast to DrPowerLauncher, so a different
            // host activity fails here with ClassCastException.
            DrPowerLauncher activity=(DrPowerLauncher)getActivity();
            // drawerToggle is static on DrPowerLauncher and is shown again each time this cached
            // screen returns.
            DrPowerLauncher.drawerToggle.setVisibility(View.VISIBLE);

        }
        return view;
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id; ids outside the five cases are ignored.
        switch (v.getId()) {

            case R.id.about_dr_power:
                AboutFragment aboutFragment = new AboutFragment();
                CommonUtil.switchFragment(mActivity, aboutFragment,
                        R.id.fragment_containerscreen, "AboutFragment");

                break;

            case R.id.clear_inventory:
                // The overlay is shown before the host's clear-inventory call with true; nothing
                // in this class hides it again.
                initProgressBar();
                ((DrPowerLauncher) mActivity).performClearInventoryCall(true);
                break;

            case R.id.exit_demo_mode:
                // Exit-demo makes the same clear-inventory call but passes false, then runs the
                // sign-out sequence below.
                initProgressBar();
                ((DrPowerLauncher) mActivity).performClearInventoryCall(false);
                // The disconnect broadcast goes out before the connection service is stopped.
                mActivity.sendBroadcast(new Intent("disconnect"));
                this.intent = new Intent(mActivity, RoosterConnectionService.class);
                mActivity.stopService(this.intent);
                CommonUtil.saveIntegerPreferences("notificationCount", 0, mActivity);
                NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels notification id 1 and then removes the launcher badge, so the count
                // reset above is matched on screen.
                notificationManager.cancel(1);
                ShortcutBadger.removeCount(mActivity);
                // DataStore fields are static and live for the whole process, so without this they
                // would carry into the next session.
                DataStore.rightSelectedList.clear();
                DataStore.currentList.clear();
                DataStore.askLaterList.clear();
                DataStore.descriptionShown = false;
                CommonUtil.saveBooleanPreferences("showHogScreen", false, mActivity);
                CommonUtil.saveStringPreferences("Userauth", null, mActivity);
                CommonUtil.saveStringPreferences("utilityRegisteredName", null, mActivity);
                CommonUtil.saveBooleanPreferences("utilityRegistered", false, mActivity);
                CommonUtil.saveBooleanPreferences("noCards", false, mActivity);
                CommonUtil.saveIntegerPreferences("totalWatts", 0, mActivity);
                CommonUtil.saveIntegerPreferences("userAnswerCount", 0, mActivity);
                CommonUtil.saveBooleanPreferences("userFeedbackShown", false, mActivity);
                // Unlike logout, exit-demo clears isDemoDP and points the static Constants base
                // URLs at their RYPL values for all later requests in this process. It does not
                // reset TimeConsumed.
                CommonUtil.saveBooleanPreferences("isDemoDP", false, mActivity);
                Constants.BASE_URL_WEB = Constants.BASE_URL_WEB_RYPL;
                Constants.BASE_URL = Constants.BASE_URL_RYPL;

                Intent intent = new Intent(mActivity, ElectricityProvider.class);
                // Here the host is finished before the next activity starts; logout does the same
                // two steps in the opposite order.
                mActivity.finish();
                startActivity(intent);
                break;

            case R.id.go_through_tutorial_again:

                // When error404Occurred is set, the 404 fragment is shown in place of the
                // tutorial.
                if (!CommonUtil.getBooleanPreference("error404Occurred", mActivity)) {
                    // bFragmentVisible is cleared before WattsDetailsList starts.
                    CommonUtil.saveBooleanPreferences("bFragmentVisible", false,
                            getActivity());
                    Intent wattsDetailsListIntent = new Intent(mActivity,
                            WattsDetailsList.class);
                    mActivity.startActivity(wattsDetailsListIntent);
                } else {
                    CommonUtil.switchFragment(mActivity, new Fragment_404(), R.id.fragment_containerscreen, "Fragment_404");
                }
                break;
            // Logout repeats the exit-demo reset without a clear-inventory call or progress
            // overlay. It also zeroes TimeConsumed and leaves isDemoDP and the base URLs as they
            // are.
            case R.id.logoutBtn:
                getActivity().sendBroadcast(new Intent("disconnect"));
                this.intent = new Intent(mActivity, RoosterConnectionService.class);
                mActivity.stopService(this.intent);
                CommonUtil.saveIntegerPreferences("notificationCount", 0, mActivity);
                NotificationManager notificationManager1 = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager1.cancel(1);
                ShortcutBadger.removeCount(mActivity);
                DataStore.rightSelectedList.clear();
                DataStore.currentList.clear();
                DataStore.askLaterList.clear();
                DataStore.descriptionShown = false;
                CommonUtil.saveBooleanPreferences("showHogScreen", false, getActivity());
                CommonUtil.saveStringPreferences("Userauth", null, getActivity());
                CommonUtil.saveStringPreferences("utilityRegisteredName", null, getActivity());
                CommonUtil.saveBooleanPreferences("utilityRegistered", false, getActivity());
                CommonUtil.saveBooleanPreferences("noCards", false, getActivity());
                CommonUtil.saveIntegerPreferences("totalWatts", 0, getActivity());
                CommonUtil.saveIntegerPreferences("userAnswerCount", 0, getActivity());
                CommonUtil.saveLongPreferences("TimeConsumed", 0L, getActivity());
                CommonUtil.saveBooleanPreferences("userFeedbackShown", false, getActivity());
                Intent intent1 = new Intent(mActivity, ElectricityProvider.class);
                startActivity(intent1);
                mActivity.finish();

                break;

        }

    }

    /**
     * This method used to initialize progress bar layout and init progress bar
     * instance and set up progress bar parameters to animate
     */
    private void initProgressBar() {
        // The overlay views come from the cached root, so a null view here would throw before
        // anything is shown.
        mProgressLayer = (RelativeLayout) view.findViewById(R.id.progresLayer);
        mProgressBar = (ProgressBar) view.findViewById(R.id.customprogressBar);
        tv_progresstext = (TextView) view.findViewById(R.id.tv_progresstext);
        // Hands the overlay and scroll views to ProgressBarAnimation's shared instance before the
        // overlay is made visible.
        ProgressBarAnimation.setInstance(mActivity, mProgressLayer, mProgressBar, mScrollProgressLayer, mScrollProgressBar);
        mProgressLayer.setVisibility(View.VISIBLE);
    }

}
