package com.fenletix.drpower.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.adapters.DrawerItemCustomAdapter;
import com.fenletix.drpower.chatView.RoosterConnection;
import com.fenletix.drpower.chatView.RoosterConnectionService;
import com.fenletix.drpower.fragments.ChatFragment;
import com.fenletix.drpower.fragments.ElectricityProviderMainScreenFragment;
import com.fenletix.drpower.fragments.Fragment_404;
import com.fenletix.drpower.fragments.GuideScreenFragment;
import com.fenletix.drpower.fragments.IdleLoadActivityFragment;
import com.fenletix.drpower.fragments.PowerHogListFragment;
import com.fenletix.drpower.fragments.SelfMeasureFragment;
import com.fenletix.drpower.fragments.SettingsFragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;
import com.fenletix.drpower.fragments.UserFeedBackFragment1;
import com.fenletix.drpower.fragments.UserFeedBackFragment2;
import com.fenletix.drpower.fragments.UserFeedBackFragment3;
import com.fenletix.drpower.model.Device;
import com.fenletix.drpower.model.DrawerDataModel;
import com.fenletix.drpower.model.ExceptionHandler;
import com.fenletix.drpower.model.InventoryQ;
import com.fenletix.drpower.model.Task;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.util.RightswipeApi;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activity that owns the drawer, the fragment container and all backend calls made from this
 * screen.
 */
public class DrPowerLauncher extends FragmentActivity {

    /**
     * Every fragment attached to this activity is appended here as a weak reference and entries
     * are never removed; getVisibleFragment skips those whose fragment has been collected.
     */
    List<WeakReference<Fragment>> fragList = new ArrayList<>();
    /**
     * Drawer position whose screen was last shown; selectItem does nothing but close the drawer
     * when the same position is tapped again. It starts at 0, so tapping Idle Load first switches
     * nothing until another entry has been shown.
     */
    int lastPosition = 0;
    WebAPIInterface apiInterface;
    /**
     * When set, inventory refreshes call this listener instead of choosing the start fragment.
     */
    ProgressChangedListener progressChangedListener;
    /**
     * Unread marker drawn over the menu icon, animated or hidden by checkRedDotVisibility.
     */
    public ImageView redDot;
    private String TAG = "DrPowerLauncher";
    private FragmentActivity mActivity = null;
    private DrawerLayout mDrawerLayout = null;
    private ListView mDrawerList = null;
    private ActionBarDrawerToggle mDrawerToggle = null;
    /**
     * Static so the menu icon can be reached without an instance; it holds the view found by the
     * latest onCreate.
     */
    public static ImageView drawerToggle;
    DrawerItemCustomAdapter drawerItemCustomAdapter;
    /**
     * Becomes true once the first main fragment or the 404 screen has been shown; it stops
     * showMainFragment from running again and lets onNewIntent open the chat.
     */
    private boolean firstTransition;
    /**
     * Read by the delayed keyboard hider in dispatchTouchEvent; while it is true when that
     * runnable fires, the keyboard and focus are left as they are.
     */
    public static boolean sendButtonClicked;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item selections are handed to the drawer toggle, which decides whether it consumed
        // them.
        return mDrawerToggle.onOptionsItemSelected(item);
    }

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * True while a delayed back-stack pop is scheduled, so further back presses in that window
     * schedule no second pop.
     */
    private boolean backPopPending;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call at the end of onCreate; the receiver holds references
        // to this activity and its views.
        unregisterReceiver(mBroadcastReceiver);
    }


    /**
     * Only one listener is kept; setting a new one replaces the previous one, and passing null
     * makes inventory refreshes fall back to choosing the start fragment.
     */
    public void setProgressChangedListener(ProgressChangedListener progressChangedListener) {
        this.progressChangedListener = progressChangedListener;
    }

    /**
     * Builds the window, drawer and receiver, then either shows the 404 screen for an error passed
     * in the launch intent or loads the inventory and starts the chat connection service.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the layout is inflated so that crashes during the rest of setup also
        // reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        setContentView(R.layout.activity_householditems_launcher);

        Window window = this.getWindow();
        // Drawing system bar backgrounds and clearing the translucent status flag are both needed
        // before setStatusBarColor has any visible effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Demo mode colours the status bar green and every other mode black; setStatusBarColor
        // exists only from API 21, hence the version checks.
        if(CommonUtil.getBooleanPreference("isDemoDP",this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(this.getResources().getColor(R.color.green_colore));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(this.getResources().getColor(R.color.black));
            }
        }
        mActivity = this;
        // The same window setup runs a second time; since it runs last, its colour is the one the
        // status bar keeps.
        Window window1 = this.getWindow();
        window1.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window1.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if(CommonUtil.getBooleanPreference("isDemoDP",mActivity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window1.setStatusBarColor(this.getResources().getColor(R.color.green_color));
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window1.setStatusBarColor(this.getResources().getColor(R.color.black));
            }
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = (ImageView) findViewById(R.id.menuicon);
        redDot = (ImageView) findViewById(R.id.red_dot);
        // Lets the content root take focus in touch mode.
        findViewById(android.R.id.content).setFocusableInTouchMode(true);
        // Shared API client used by performCheckVersion, getWattsForUser and deleteDeviceDetail;
        // the other calls build their own client. Responses are read as raw ResponseBody strings,
        // not through the Gson converter.
        apiInterface = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(WebAPIInterface.class);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        // The array order fixes the drawer positions that selectItem switches on: 0 Idle Load, 1
        // Messages, 2 Power Hogs, 3 Link Utility Account, 4 Settings.
        DrawerDataModel[] drawerItem = new DrawerDataModel[5];
        drawerItem[0] = new DrawerDataModel(R.drawable.svgbluedoughnut, "Idle Load");
        drawerItem[1] = new DrawerDataModel(R.drawable.chat_btn, "Messages");
        drawerItem[2] = new DrawerDataModel(R.drawable.ic_money_box_hog_white, "Power Hogs");
        drawerItem[3] = new DrawerDataModel(R.drawable.link_button, "Link Utility Account");
        drawerItem[4] = new DrawerDataModel(R.drawable.avatar_icon, "Settings");
        drawerItemCustomAdapter = new DrawerItemCustomAdapter(mActivity, R.layout.menulist_view_items, drawerItem);
        mDrawerList.setAdapter(drawerItemCustomAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Locking the drawer closed stops it from being swiped open; it opens only through the
        // openDrawer call in the menu icon's click handler.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Applies the font to the views already in the content tree at this point.
        FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
        fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));
        // A launch intent carrying an errorMessage extra goes straight to the 404 screen, which
        // skips the inventory load and the chat service start.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("errorMessage", null) != null) {
            handle404Error(getIntent().getExtras().getString("errorMessage", null));
        } else {
            try {
                // Cached inventory JSON is parsed without a network call; otherwise the list is
                // fetched with the blocking progress dialog shown.
                if (DataStore.getJsobject() != null) {
                    getjsdata(new JSONObject(DataStore.getJsobject()), true);
                }else{
                    getDeviceListFromServer(true);
                }
                // The chat service is started only while its state is DISCONNECTED, so a running
                // or connecting service is not started a second time.
                if (RoosterConnectionService.getState().equals(RoosterConnection.ConnectionState.DISCONNECTED)) {
                    Intent connectionServiceInt = new Intent(mActivity, RoosterConnectionService.class);
                    mActivity.startService(connectionServiceInt);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CommonUtil.log(TAG, " Exception " + e.getMessage());
            }
        }
        // The receiver listens for two actions: a new chat message and chat authentication
        // completing.
        IntentFilter intentFilter = new IntentFilter("new_message_available");
        intentFilter.addAction("com.blikoon.rooster.uiauthenticated");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("new_message_available")) {
                    // Redraws the drawer rows and then re-evaluates the unread marker.
                    drawerItemCustomAdapter.notifyDataSetChanged();
                    checkRedDotVisibility();
                } else if (intent.getAction().equals("com.blikoon.rooster.uiauthenticated")) {
                    // The error report is sent only while the 404 flag is set.
                    if (CommonUtil.getBooleanPreference("error404Occurred", mActivity)) {
                        String lastMessage = "";
                        // The message is a fixed sentence followed by the stored error text; the
                        // local variable starts empty, so it holds exactly those two parts.
                        lastMessage = lastMessage + "I encountered a problem retrieving idle load for my home. " + CommonUtil.getStringPreference("errorMessage", mActivity);
                        // The last sent text is stored under "lastMessage" plus the user id, for
                        // example key "lastMessage42" for id 42; an identical text is not sent
                        // again, which stops a repeat on every reconnect.
                        if (!(lastMessage.equals(CommonUtil.getStringPreference("lastMessage" + CommonUtil.getStringPreference("id", mActivity), mActivity)))) {
                            // The chat recipient is built from the stored user id.
                            String to = "visitor." + CommonUtil.getStringPreference("id", mActivity) + "@conference.messaging.example";
                            // The text is handed to the chat service by broadcast, with body and
                            // recipient as extras.
                            Intent msg = new Intent("com.blikoon.rooster.sendmessage");
                            msg.putExtra("b_body", lastMessage);
                            msg.putExtra("b_to", to);
                            mActivity.sendBroadcast(msg);
                            // Recorded only after the broadcast is sent; getWattsForUser clears
                            // this key on success so a later error can be reported again.
                            CommonUtil.saveStringPreferences("lastMessage" + CommonUtil.getStringPreference("id", mActivity), lastMessage, mActivity);
                        }
                    }
                }
            }
        };
        // With a broadcast permission set, only senders holding that permission can deliver these
        // actions to the receiver.
        registerReceiver(mBroadcastReceiver, intentFilter, "com.fenletix.drpower.permission.CHAT", null);
    }


    /**
     * Asks the server for a message of the day and a recommended client version, reporting 2.0.6
     * as the current one. A non-empty message is shown in a dialog; when the recommended version
     * is newer, the inventory may be reset and an Update dialog offers the store page.
     */
    private void performCheckVersion() {
        Call<ResponseBody> call;
        try {
            if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                // Admin sessions send the stored Uid so the server answers for that user.
                call = apiInterface.checkForNewUtilityRegistrationEnabledByUid("application/json"
                        , "2.0.6", "all", CommonUtil.getStringPreference("Uid", mActivity));
            } else {
                call = apiInterface.checkForNewUtilityRegistrationEnabled("application/json"
                        , "2.0.6", "all");
            }
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Check if response was successful.
                        if (response.isSuccessful()) {
                            // The body can be read only once, so it is read into a string before
                            // parsing.
                            JSONObject jsObject = new JSONObject(response.body().string());
                            JSONObject recommendedClientVersionOBJ = jsObject.getJSONObject("recommendedClientVersion");
                            String motd = jsObject.getString("motd");
                            // org.json returns the text "null" from getString for a JSON null, so
                            // that text is treated as no message.
                            if (motd != null && motd.length() > 0 && !motd.equals("null")) {
                                new AlertDialog.Builder(DrPowerLauncher.this)
                                        .setTitle(getString(R.string.alert))
                                        .setMessage(motd)
                                        .setIcon(R.drawable.appicon)
                                        .setPositiveButton("OK", null)
                                        .show();
                            }
                            if (recommendedClientVersionOBJ != null) {
                                String version = recommendedClientVersionOBJ.getString("version");
                                if (isNewVersionAvailable(version)) {
                                    String versionMotd = recommendedClientVersionOBJ.getString("motd");
                                    final boolean forceUpdate = recommendedClientVersionOBJ.getBoolean("forceUpdate");
                                    // With resetInventory set, the server inventory is cleared
                                    // without a confirmation dialog before the update prompt
                                    // appears; that clear then reloads the device list.
                                    if (recommendedClientVersionOBJ.getBoolean("resetInventory")) {
                                        performClearInventoryCall(false);
                                    }
                                    final AlertDialog dialog = new AlertDialog.Builder(DrPowerLauncher.this)
                                            .setTitle(getString(R.string.alert))
                                            .setMessage(versionMotd)
                                            .setIcon(R.drawable.appicon)
                                            .setPositiveButton("Update", null)
                                            .setCancelable(!forceUpdate).create();
                                    // The button handler is attached after the dialog is shown
                                    // because a builder-set button always dismisses the dialog;
                                    // this own listener keeps a forced-update dialog open after
                                    // Update is tapped.
                                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                                        @Override
                                        public void onShow(DialogInterface dialogInterface) {
                                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    final String appPackageName = getPackageName();
                                                    try {
                                                        // Opens the store app through the market scheme
                                                        // first and falls back to the web store page when no
                                                        // app handles that scheme.
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                                    } catch (ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                                    }
                                                    if (!forceUpdate) {
                                                        dialog.dismiss();
                                                    }
                                                }
                                            });
                                        }
                                    });

                                    dialog.show();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Error response.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Messages without ".com" are shown in full; those containing it are cut at
                    // their first dot, so "Failed to connect to host.com" becomes "Failed to
                    // connect to host".
                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }

    private boolean isNewVersionAvailable(String version) {
        // Same value that performCheckVersion sends as the client version.
        String currentVersion = "2.0.6";
        String[] current = currentVersion.split("\\."), recommended = version.split("\\.");
        for (int i = 0; i < Math.min(current.length, recommended.length); i++) {
            if (!current[i].equals(recommended[i])) // the longer number is the larger one
                return current[i].length() != recommended[i].length() ? current[i].length() < recommended[i].length() : current[i].compareTo(recommended[i]) < 0;
        }
        // Reached only when all shared segments are equal; the recommended version is newer only
        // if it has more segments.
        return current.length < recommended.length;
    }

    /**
     * Clears the user's inventory on the server and reloads the device list.
     */
    public void performClearInventoryCall(final boolean showDialog) {
        // Builds its own Retrofit client for this call. On a successful clear it resets the stored
        // answer count and the hog-screen flag, shows a confirmation only when showDialog is true,
        // and reloads the device list without the blocking dialog.
        WebAPIInterface apiService = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(WebAPIInterface.class);
        Call<ResponseBody> call;
        // Admin sessions clear the selected user's inventory with the admin token and Uid; other
        // sessions use their own Userauth token.
        if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
            call = apiService.restvaluesByUid("application/json", CommonUtil.getStringPreference("admin_acsess_token", mActivity), CommonUtil.getStringPreference("Uid", mActivity));
        } else {
            call = apiService.restvalues("application/json", CommonUtil.getStringPreference("Userauth", mActivity));
        }
        // To be executed on call.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {

                    if (response.isSuccessful()) {

                        String s = response.body().string().trim();
                        CommonUtil.saveIntegerPreferences("userAnswerCount", 0, mActivity);
                        CommonUtil.saveBooleanPreferences("showHogScreen", false, mActivity);
                        if (showDialog) {
                            CommonUtil.showDialog(getString(R.string.ok), getString(R.string.your_inventory_cleared), mActivity);
                        }
                        // Reloads with show404 false, so no blocking progress dialog appears; the
                        // parsed result still goes through parseInventoryQResponse.
                        getDeviceListFromServer(false);


                    } else {
                        // An error response shows its trimmed body text in a dialog.
                        String s = response.errorBody().string().trim();
                        CommonUtil.showDialog(getString(R.string.ok), s, mActivity);

                    }
                    // Runs for both successful and error responses, hiding the progress indicator
                    // that callers may have shown.
                    ProgressBarAnimation.hideProgress();
                } catch (Exception ex) {
                    CommonUtil.log(TAG, " setrightswipeapi Error >> " + ex.getMessage());
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ProgressBarAnimation.hideProgress();
                CommonUtil.log(TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
            }
        });


    }

    /**
     * On finger-up with a focused view, the event is dispatched first and focus is compared before
     * and after. A tap inside the same focused view, or focus moving to another EditText, leaves
     * the keyboard alone; any other tap hides the keyboard and clears focus 400 ms later.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            View v1 = getCurrentFocus();
            if (v1 != null) {
                boolean handled = super.dispatchTouchEvent(event);
                View v2 = getCurrentFocus();
                // If dispatching removed focus, the previous view is used so there is still a
                // window token to hide the keyboard from.
                if (v2 == null)
                    v2 = v1;
                if (v2.equals(v1)) {
                    Rect outRect = new Rect();
                    int[] coords = new int[2];
                    v1.getLocationOnScreen(coords);
                    // Builds the focused view's bounds in screen coordinates so they can be
                    // compared with the event's raw screen coordinates.
                    outRect.set(coords[0], coords[1], coords[0] + v1.getWidth(), coords[1] + v1.getHeight());
                    if (outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        return handled;
                    }
                }
                else if(v2 instanceof EditText){
                    return handled;
                }
                final View viewNew = v2;
                // Hide the keyboard shortly after focus leaves the field, unless a send was just triggered
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!sendButtonClicked) {
                            InputMethodManager imm =
                                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(viewNew.getWindowToken(), 0);
                            viewNew.clearFocus();
                        }
                    }
                }, 400);
                return handled;
            }
        }
        // Other actions, and taps made while no view has focus, pass straight through.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        // Only warns when offline; the activity still resumes and the session start time is still
        // stored.
        if (!CommonUtil.isConnectedToInternet(mActivity)) {
            CommonUtil.showNoNetworkDialog(mActivity);
        }
        // Start of the current visible session, read back by onPause.
        CommonUtil.saveLongPreferences("AppStartTime", (new Date()).getTime(), mActivity);
        super.onResume();
    }

    @Override
    protected void onPause() {

        // Adds this session's length to the running total; for example, a start of 10000 ms, a
        // pause at 70000 ms and a previous total of 5000 ms store 65000 ms. It relies on onResume
        // having stored AppStartTime first.
        CommonUtil.saveLongPreferences(
                "TimeConsumed",
                ((new Date()).getTime() - CommonUtil.getLongPreference(
                        "AppStartTime", mActivity))
                        + CommonUtil.getLongPreference("TimeConsumed",
                        mActivity), mActivity);
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tap opens the chat only after the first screen has been shown and only if
        // the chat is not already the visible fragment; before that, showMainFragment reads the
        // flag from the launch intent.
        if (intent.getBooleanExtra("clickOnNotification", false)) {
            if (firstTransition) {
                if (!(getVisibleFragment() instanceof ChatFragment)) {
                    Fragment fragment = new ChatFragment();
                    CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "ChatFragment");
                }
            }
        }
    }

    /**
     * Ignores a repeat of the current position apart from updating the list selection and closing
     * the drawer. While the 404 flag is set, Idle Load and Power Hogs show the 404 screen and
     * record position 1, so the next tap on either still counts as a change.
     */
    private void selectItem(int position) {
        if (lastPosition != position) {
            if (CommonUtil.getBooleanPreference("error404Occurred", mActivity) && (position == 0 || position == 2)) {

                Fragment fragment_404 = new Fragment_404();
                CommonUtil.switchFragment(mActivity, fragment_404, R.id.fragment_containerscreen, "Fragment_404");
                mDrawerLayout.closeDrawer(mDrawerList);
                lastPosition = 1;
                return;
            }

            switch (position) {
                case 0:
                    Fragment fragment = new IdleLoadActivityFragment();
                    // Idle Load is the only entry that uses replaceFragment instead of
                    // switchFragment.
                    CommonUtil.replaceFragment(mActivity, fragment, R.id.fragment_containerscreen, "Guidescreen");
                    break;
                case 1:
                // Admin sessions get no chat screen from this entry, yet position 1 is still
                // recorded.
                if(!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                    Fragment chatFragment = new ChatFragment();
                    CommonUtil.switchFragment(mActivity, chatFragment, R.id.fragment_containerscreen, "ChatFragment");
                }
                    break;
                case 2:
                    // The power hog list hides the menu icon and the unread marker; other entries
                    // make the icon visible again.
                    drawerToggle.setVisibility(View.GONE);
                    redDot.setVisibility(View.GONE);
                    PowerHogListFragment powerHogListFragment = new PowerHogListFragment();
                    CommonUtil.switchFragment(mActivity, powerHogListFragment, R.id.fragment_containerscreen, "PowerHogListFragment");
                    break;
                case 3:
                    drawerToggle.setVisibility(View.VISIBLE);
                    // Only non-admin users whose stored utility name is "demo" get the provider
                    // screen, opened in demo mode with no back button; for everyone else nothing
                    // is switched, but position 3 is still recorded.
                    if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)&&"demo".equals(CommonUtil.getStringPreference("utilityRegisteredName",this))) {

                        Fragment fragmentReg = new ElectricityProviderMainScreenFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("demoMode", true);
                        bundle.putBoolean("showBack",false);
                        fragmentReg.setArguments(bundle);
                        CommonUtil.switchFragment(mActivity, fragmentReg, R.id.fragment_containerscreen, "ElectricityProviderMainScreenFragment");
                        break;

                    }
                    break;
                case 4:
                    drawerToggle.setVisibility(View.VISIBLE);
                    SettingsFragment settingsFragment = new SettingsFragment();
                    // Settings is added under the tag "AboutFragment".
                    CommonUtil.switchFragment(mActivity, settingsFragment, R.id.fragment_containerscreen, "AboutFragment");
                    break;
            }
            lastPosition = position;

        }
        // Runs for every tap, repeated or not, so the highlighted row always follows the last tap.
        mDrawerList.setItemChecked(position, true);
        mDrawerList.setSelection(position);
        mDrawerLayout.closeDrawer(mDrawerList);
        Log.e("MainActivity", "Error in creating mFragment");
    }

    /**
     * Without the bFragmentVisible preference the guide screen is shown; otherwise a notification
     * launch opens the chat, a set showHogScreen flag opens Idle Load, and anything else opens the
     * swipe deck. Each of those three is added under the "SwipeDeckScreenFragment" tag.
     */
    private void showMainFragment() {
        boolean showThin = CommonUtil.getBooleanPreference("bFragmentVisible", this);
        drawerToggle.setVisibility(View.GONE);
        if (!showThin) {
            CommonUtil.switchFragment(mActivity, new GuideScreenFragment(), R.id.fragment_containerscreen, "Guidescreen");
        } else {
            Fragment mainFragment;
            if (getIntent().getBooleanExtra("clickOnNotification", false)) {
                mainFragment = new ChatFragment();
            } else {
                if (CommonUtil.getBooleanPreference("showHogScreen", this)) {
                    mainFragment = new IdleLoadActivityFragment();
                } else {
                    mainFragment = new SwipeDeckScreenFragment();
                }
            }
            CommonUtil.switchFragment(mActivity, mainFragment, R.id.fragment_containerscreen, "SwipeDeckScreenFragment");
        }
    }

    private void checkRedDotVisibility() {
        // isShown is false unless the menu icon and all its ancestors are visible and attached, so
        // the marker stays hidden on screens that hide the icon.
        if (CommonUtil.getIntegerPreference("notificationCount", mActivity) > 0 && drawerToggle.isShown()) {
            CommonUtil.startAlphaAnimation(redDot);
        } else {
            redDot.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing when no view in the window has focus.
     */
    public void hideKeyboard() {
        View view = mActivity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }



    /**
     * Touch input is restored and the keyboard hidden first, then the action depends on the
     * visible fragment, but only while the back stack holds entries; with an empty stack the exit
     * prompt appears.
     */
    @Override
    public void onBackPressed() {

        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        hideKeyboard();
        if (mActivity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // instanceof is false for null, so a null visible fragment never matches these root
            // screens and falls through to the later branches.
            if (getVisibleFragment() != null && getVisibleFragment() instanceof SwipeDeckScreenFragment || getVisibleFragment() instanceof
                    IdleLoadActivityFragment || getVisibleFragment() instanceof GuideScreenFragment||getVisibleFragment() instanceof
                    Fragment_404) {
                // On the root screens an open drawer is closed first; only with the drawer closed
                // does back ask whether to exit.
                if (mDrawerLayout.isDrawerOpen(Gravity.START))
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                else
                    new android.app.AlertDialog.Builder(this)
                            .setTitle(getString(R.string.alert))
                            .setMessage(getString(R.string.do_you_really_want_exit))
                            .setIcon(R.drawable.appicon)
                            .setNegativeButton(android.R.string.no, null)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Confirming sends the user to the home screen instead of
                                    // finishing this activity, so it stays in its task.
                                    Intent startMain = new Intent(Intent.ACTION_MAIN);
                                    startMain.addCategory(Intent.CATEGORY_HOME);
                                    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(startMain);
                                }
                            }).show();
            } else if ((getVisibleFragment() != null && getVisibleFragment() instanceof UserFeedBackFragment1) ||
                    getVisibleFragment() instanceof UserFeedBackFragment2 || getVisibleFragment() instanceof UserFeedBackFragment3) {
                // Back is ignored on the feedback screens.
            } else if (getVisibleFragment() != null && getVisibleFragment() instanceof SelfMeasureFragment) {
                // The static isEdit flag marks unsaved edits; those need confirmation, and the
                // flag is reset only after the pop.
                if (SelfMeasureFragment.isEdit) {
                    CommonUtil.showDialog(getString(R.string.yes), getString(R.string.no), getString(R.string.are_you_sure_you_want_to_cancel), mActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            mActivity.getSupportFragmentManager().popBackStack();
                            SelfMeasureFragment.isEdit = false;
                        }
                    }, null);
                } else {
                    mActivity.getSupportFragmentManager().popBackStack();
                }
            } else if (getVisibleFragment() != null && getVisibleFragment() instanceof ChatFragment) {
                // While the 404 flag is set, back on the chat opens the drawer instead of leaving,
                // since the other main screens are replaced by the 404 screen.
                if (CommonUtil.getBooleanPreference("error404Occurred", mActivity)) {
                    mDrawerLayout.openDrawer(Gravity.START);
                } else {
                    // With the chat as the only back-stack entry there is nothing to pop back to,
                    // so Idle Load is switched in instead; both paths record position 0.
                    if (mActivity.getSupportFragmentManager().getBackStackEntryCount() == 1) {
                        CommonUtil.switchFragmentReverse(mActivity, new IdleLoadActivityFragment(), R.id.fragment_containerscreen, "IdleLoadActivityFragment");
                        lastPosition = 0;
                    } else {
                        mActivity.getSupportFragmentManager().popBackStack();
                        lastPosition = 0;

                    }
                }
            } else if (!backPopPending) {
                backPopPending = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPopPending = false;
                        mActivity.getSupportFragmentManager().popBackStack();
                        lastPosition = 0;
                    }
                }, 2000);
            }
        } else {
            // With an empty back stack, back always asks whether to leave for the home screen.
            new android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.do_you_really_want_exit))
                    .setIcon(R.drawable.appicon)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface arg0, int arg1) {
                            Intent startMain = new Intent(Intent.ACTION_MAIN);
                            startMain.addCategory(Intent.CATEGORY_HOME);
                            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(startMain);
                        }
                    }).show();
        }
    }

    /**
     * Returns the first visible fragment in attach order, or null when none is visible.
     */
    private Fragment getVisibleFragment() {
        if (fragList != null) {
            for (WeakReference<Fragment> frag : fragList) {
                if (frag.get() != null) {
                    if (frag.get().isVisible())
                        return frag.get();
                }
            }
        }
        return null;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {

        // Every attached fragment is recorded so back handling and notification handling can find
        // the visible one.
        fragList.add(new WeakReference<Fragment>(fragment));
        super.onAttachFragment(fragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }


    /**
     * Handles parsing response of JSON object.
     *
     * @param object        JSON response.
     * @param firstlanuch_0 Whether to update progress listeners and the main screen.
     */
    public void getjsdata(JSONObject object, boolean firstlanuch_0) {
        // Only delegates; the flag decides whether progress listeners or the start screen react to
        // the parsed data.
        parseInventoryQResponse(object, firstlanuch_0);
    }

    /**
     * Maps the JSON onto InventoryQ with Jackson; if mapping fails, the method returns and leaves
     * every DataStore value untouched.
     */
    private void parseInventoryQResponse(JSONObject response, boolean showThinkGraphic) {
        ObjectMapper objectMapper = new ObjectMapper();


        try {
            DataStore.inventoryQ = objectMapper.readValue(response.toString(), new TypeReference<InventoryQ>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Both lists are cleared first, so they reflect only this response.
        DataStore.currentList.clear();
        DataStore.rightSelectedList.clear();
        for (Device device : DataStore.inventoryQ.getQ()) {
            // Devices with no answer yet become the pending cards, those marked owned go to the
            // selected list, and those marked not owned are left out of both.
            if (device.getOwned() == null) {
                DataStore.currentList.add(device);
            } else if (device.getOwned())
                DataStore.rightSelectedList.add(device);
        }
        DataStore.percentIdentified = DataStore.inventoryQ.getProgress().getPercentIdentified();
        DataStore.percentEstimated = DataStore.inventoryQ.getProgress().getPercentEstimated();
        // With a listener registered, only the listener is told about the new data; the previous
        // percentages, the hog-screen flag and the start screen are handled only when none is
        // registered.
        if (showThinkGraphic) {
            if (progressChangedListener != null) {
                progressChangedListener.progressChanged();
            } else {
                DataStore.percentEstimatedPrevious = DataStore.inventoryQ.getProgress().getPercentEstimated();
                DataStore.percentIdentifiedPrevious = DataStore.inventoryQ.getProgress().getPercentIdentified();


                // Shows the hog screen once the two percentages reach 100 together, for example 60
                // identified and 40 estimated, or once no cards remain; this method only sets the
                // flag to true.
                if (DataStore.percentIdentified + DataStore.percentEstimated >= 100 || DataStore.currentList.size() == 0) {
                    CommonUtil.saveBooleanPreferences("showHogScreen", true, this);
                }
                // The start screen is chosen once per activity; later refreshes without a listener
                // only update the data and flags.
                if (!firstTransition) {
                    firstTransition = true;
                    if (DataStore.currentList.size() == 0) {
                        CommonUtil.saveBooleanPreferences("noCards", true, mActivity);
                    }
                    showMainFragment();
                }


            }
        }


    }


    /**
     * Retrieve Device Detail from server.
     *
     * @param deviceId
     */
    public void getDeviceById(String deviceId) {
        // Fetches one device and replaces the equal entry in the selected list, then notifies the
        // progress listener. indexOf relies on Device equality, and when no equal entry exists set
        // throws; that exception is caught and logged and the listener is not called.
        try {
            Call<ResponseBody> call;
            // Admin sessions use the admin token; others use the stored Userauth token.
            String token = CommonUtil.getBooleanPreference("adminLogin", this) ? CommonUtil.getStringPreference("admin_acsess_token", this) : CommonUtil.getStringPreference("Userauth", this);
            WebAPIInterface apiService = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(WebAPIInterface.class);
            if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                // The admin variant also passes the selected user's Uid.
                call = apiService.get_deviceByUid("application/json", CommonUtil.getStringPreference("admin_acsess_token", mActivity), deviceId, CommonUtil.getStringPreference("Uid", mActivity));
            } else {
                call = apiService.get_device("application/json", token, deviceId);
            }
            // To be executed on call.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                    try {

                        // Check if response was successful.
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            JSONObject jsObject = new JSONObject(result);
                            Device device = parseDeviceDetail(jsObject);
                            DataStore.rightSelectedList.set(DataStore.rightSelectedList.indexOf(device), device);

                            if (progressChangedListener != null)
                                progressChangedListener.progressChanged();
                        } else {
                            // A failed response shows its body text as a toast.
                            String s = response.errorBody().string().trim();
                            CommonUtil.showToastMessage(DrPowerLauncher.this, s);
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, " setrightswipeapi Error >> " + ex.getMessage());
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });


        } catch (Exception e) {
        }
    }

    /**
     * Maps one device with Jackson and returns null when mapping fails.
     */
    private Device parseDeviceDetail(JSONObject response) {
        ObjectMapper m = new ObjectMapper();
        Device device = null;
        try {
            device = m.readValue(response.toString(), new TypeReference<Device>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return device;
    }


    /**
     * Sends a new quantity for one device. Admin sessions replace the passed token with the admin
     * token. A successful response is the full inventory JSON, which is cached and then parsed as
     * a normal refresh.
     */
    public void updateDeviceQuantity(final String token, final String deviceId, final int qty) {
        try {
            Call<ResponseBody> call;
            String authToken = CommonUtil.getBooleanPreference("adminLogin", this) ? CommonUtil.getStringPreference("admin_acsess_token", this) : token;
            WebAPIInterface apiService = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(WebAPIInterface.class);
            RightswipeApi rightswipeApi = new RightswipeApi();
            rightswipeApi.setQty(qty);
            call = apiService.getrightswipe(deviceId, "application/json", authToken, rightswipeApi);
            // To be executed on call.
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        // Check if response was successful.
                        if (response.isSuccessful()) {


                            String s = response.body().string();
                            // Cached before parsing, so the next onCreate can build the screens
                            // from this response without a network call.
                            DataStore.setJsobject(s);
                            getjsdata(new JSONObject(s), true);


                        }

                    } catch (Exception ex) {
                        Log.d(TAG, " setrightswipeapi Error >> " + ex.getMessage());
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });

        } catch (Exception e) {
        }
    }


    /**
     * Updates a task's removed and completed status on the server.
     */
    public void updateDeviceTaskStatus(String token, Task task) {
        // Sends the task's removed and completed flags as a two-entry map, with the task id as
        // text; the response is not read, and failures are only logged.
        try {
            Call<ResponseBody> call;
            String authToken = CommonUtil.getBooleanPreference("adminLogin", this) ? CommonUtil.getStringPreference("admin_acsess_token", this) : token;
            WebAPIInterface apiService = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(WebAPIInterface.class);
            HashMap<String, Boolean> taskStatus = new HashMap<>();
            taskStatus.put("removed", task.isRemoved());
            taskStatus.put("completed", task.isCompleted());
            call = apiService.updateTaskStatus("application/json", authToken, String.valueOf(task.getId()), taskStatus);
            // To be executed on call.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });


        } catch (Exception e) {
        }
    }


    /**
     * Sends user feedback to the server.
     */
    public void sendUserFeedback(Map<String, Object> feedbackDetail) {
        // Sends the given map as the request body using the admin or user token; the response is
        // not read, and failures are only logged.
        try {
            Call<ResponseBody> call;
            String authToken = CommonUtil.getBooleanPreference("adminLogin", this) ? CommonUtil.getStringPreference("admin_acsess_token", this) : CommonUtil.getStringPreference("Userauth", this);
            WebAPIInterface apiService = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(WebAPIInterface.class);
            call = apiService.sendUserFeedback("application/json", authToken, feedbackDetail);
            // To be executed on call.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });


        } catch (Exception e) {
        }
    }


    /**
     * Despite its name, show404 only controls whether the non-cancelable progress dialog appears.
     * The token is picked from the admin or user preference, and the admin variant adds the
     * selected Uid.
     */
    public void getDeviceListFromServer(final boolean show404) {
        String token = CommonUtil.getBooleanPreference("adminLogin", this) ? CommonUtil.getStringPreference("admin_acsess_token", this) : CommonUtil.getStringPreference("Userauth", this);;

        try {
            Call<ResponseBody> call;
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.fetching_data));
            progressDialog.setCancelable(false);
            if (show404)
                progressDialog.show();
            WebAPIInterface apiService = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build()
                    .create(WebAPIInterface.class);
            // To be executed on call.
            if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                call = apiService.getDeviceByUserUid("application/json", CommonUtil.getStringPreference("admin_acsess_token", mActivity), CommonUtil.getStringPreference("Uid", mActivity));
            } else {
                call = apiService.getDeviceByUser("application/json", token);
            }
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        // Check if response was successful.

                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            // An empty body is logged and leaves DataStore unchanged; a non-empty
                            // one is parsed as a full inventory refresh. This path does not cache
                            // the JSON in DataStore.
                            if (CommonUtil.isHavingValue(result)) {
                                Log.d(TAG, " Response Result " + result.trim());
                                getjsdata(new JSONObject(result), true);
                            } else {
                                Log.d(TAG, "result Values " + result);
                            }
                            ProgressBarAnimation.hideProgress();

                        } else {
                            // An error response shows its body text in a dialog.
                            CommonUtil.showDialog("Ok", response.errorBody().string(), DrPowerLauncher.this);
                        }
                        // The progress dialog is dismissed on success, on error responses, when
                        // parsing throws and on network failure.
                        progressDialog.dismiss();
                    } catch (Exception ex) {

                        Log.d(TAG, " Error >> " + ex.getMessage());
                        progressDialog.dismiss();
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                    ProgressBarAnimation.hideProgress();
                    progressDialog.dismiss();
                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });


        } catch (Exception e) {
        }
    }

    /**
     * Retrieve the user's total watts from server.
     *
     */
    public void getWattsForUser(String uid) {
        // Reads the user's total watts as a plain integer body; a body that is not an integer
        // throws and is only logged.
        try {
            Call<ResponseBody> call;

            if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                call = apiInterface.getWattsByUserUid(CommonUtil.getStringPreference("admin_acsess_token", mActivity), CommonUtil.getStringPreference("Uid", mActivity));
            } else {
                call = apiInterface.getWattsByUser(uid);
            }
            // To be executed on call.
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        // Check if response was successful.
                        if (response.isSuccessful()) {
                            String result = response.body().string().trim();
                            if (CommonUtil.isHavingValue(result)) {
                                int mwatts = Integer.parseInt(result);
                                // A successful read clears the 404 flag and the last sent chat
                                // message, so a later error is reported again.
                                CommonUtil.saveBooleanPreferences("error404Occurred", false, mActivity);
                                CommonUtil.saveIntegerPreferences("totalWatts", mwatts, mActivity);
                                CommonUtil.saveStringPreferences("lastMessage" + CommonUtil.getStringPreference("id", mActivity), null, mActivity);
                            } else {


                                Log.d(TAG, "result Null " + result);
                            }

                        } else if (response.code() == 404) {
                            String s = response.errorBody().string().trim();
                            JSONArray jsonArray = new JSONArray(s);
                            if (jsonArray.length() > 0) {
                                String msg = jsonArray.getJSONObject(0).getString("message");
                                handle404Error(msg);
                            }
                        }

                    } catch (Exception ex) {

                        Log.d(TAG, " Error >> " + ex.getMessage());

                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });


        } catch (Exception e) {
            Log.e(TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }

    /**
     * Persists the flag and message that the chat receiver and selectItem read, marks the first
     * screen as shown so showMainFragment will not replace the 404 screen, and records position 1
     * so Idle Load and Power Hogs are not skipped as repeats.
     */
    public void handle404Error(String msg) {

        CommonUtil.saveBooleanPreferences("error404Occurred", true, mActivity);
        CommonUtil.saveStringPreferences("errorMessage", msg, mActivity);
        Fragment_404 fragment_404 = new Fragment_404();
        firstTransition = true;
        lastPosition = 1;
        CommonUtil.switchFragment(mActivity, fragment_404, R.id.fragment_containerscreen, "Fragment_404");
    }

    /**
     * Deletes a device entry on the server.
     */
    public void deleteDeviceDetail(String deviceId) {
        // Asks the server to delete one device using the user's Userauth token, even in admin
        // sessions. The response is not read; failures are shown in a dialog using the same
        // message trimming as the other calls.
        try {


            HashMap<String, String> detail = new HashMap<String, String>();
            detail.put("catId", deviceId);
            Call<ResponseBody> call = apiInterface.deletedevice("application/json", CommonUtil.getStringPreference("Userauth", mActivity), deviceId);
            // To be executed on call.
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });


        } catch (Exception e) {
            Log.e(TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }


    /**
     * Callback for screens that redraw when the inventory or a device detail is refreshed.
     */
    public interface ProgressChangedListener {
        public void progressChanged();
    }


    // The ClickListener for ListView in the navigation drawer
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * Forwards the tapped row position to selectItem, which matches it against the order of
         * the drawer items.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }
}
