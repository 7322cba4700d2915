/*
 * Hosts the sign-in or create-account screen. On creation it initialises the Facebook SDK,
 * installs the app's crash handler, tints the status bar from the "isDemoDP" preference and puts
 * CreateVsSignIn_Fragment into the fragment container. Touch dispatch hides the soft keyboard when
 * a tap ends outside the focused view. Back pops the fragment back stack, or asks for confirmation
 * once the stack is empty. Results for request codes 100 and 102 go to SocialConnection. Back
 * handling, the fragment swap and result forwarding all go through mActivity, so they rely on
 * onCreate having set it first.
 */
package com.fenletix.drpower.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.fenletix.drpower.R;
import com.fenletix.drpower.fragments.CreateVsSignIn_Fragment;
import com.fenletix.drpower.model.ExceptionHandler;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.SocialConnection;

/**
 * Activity for the Electricity company
 */
public class ElectricityProvider extends FragmentActivity
{

    public String TAG = "ElectricityProvider";
    /**
     * Set to this activity in onCreate; used by showMainFragment, onBackPressed and
     * onActivityResult, so it is null until onCreate has run.
     */
    private FragmentActivity mActivity = null;
    private View lastFocus;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialised with the application context before the layout and
        // fragment are set up.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // Replaces the process-wide default handler, so any thread without its own handler sends
        // uncaught exceptions to an ExceptionHandler built with this activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(ElectricityProvider.this));

        setContentView(R.layout.activity_electricity_companies);

        Window window = getWindow();
        // The window must draw system bar backgrounds, and translucent status must be cleared, for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // A true "isDemoDP" preference selects the green colour and false selects black;
        // setStatusBarColor exists only from Lollipop, so older devices keep their default bar.
        if (CommonUtil.getBooleanPreference("isDemoDP", ElectricityProvider.this))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(getResources().getColor(R.color.green_colore));
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        mActivity = ElectricityProvider.this;
        //********************** Set Status bar colore************************//
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This block runs after the first one, so its colour choice is the one the window ends up
        // with.
        if (CommonUtil.getBooleanPreference("isDemoDP", ElectricityProvider.this))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                win.setStatusBarColor(getResources().getColor(R.color.green_color));
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                win.setStatusBarColor(getResources().getColor(R.color.black));
        }

        showMainFragment();
    }

    private void showMainFragment()
    {
        try
        {
            CreateVsSignIn_Fragment fragment;

            fragment = new CreateVsSignIn_Fragment();

            // If creating or committing the fragment throws, the message is logged under TAG and
            // swallowed, which leaves the container empty.
            CommonUtil.replaceFragment(mActivity, fragment, R.id.fragment_containerscreen, "CreateVsSigninFragment");

        }
        catch (Exception e)
        {
            Log.d(TAG, "Exception  : " + e.getMessage());
        }
    }

    //Handle focus
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_UP with a focused view gets special handling; every other event goes
        // straight to the final super call.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View v = getCurrentFocus();
            if (v != null) {
                View focusBefore = v;
                // The event is dispatched first so the tapped view can take focus, and the new
                // focus is then compared with the old one.
                boolean ret = super.dispatchTouchEvent(ev);
                v = getCurrentFocus();
                // If dispatch cleared focus, the previously focused view is used so its keyboard
                // can still be hidden.
                if (v == null)
                    v = focusBefore;
                if (v.equals(focusBefore)) {
                    Rect outRect = new Rect();
                    int[] location = new int[2];
                    focusBefore.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    // Both the rectangle and the raw touch point are in screen coordinates.
                    // Example: a view at (20,300) sized 200x50 spans 20..220 by 300..350, so a tap
                    // at (100,320) is inside and the keyboard stays open.
                    outRect.set(x, y, x + focusBefore.getWidth(), y + focusBefore.getHeight());
                    if (outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        return ret;
                    }
                }
                else if (v instanceof EditText) {
                    return ret;
                }
                // This is reached for a tap outside the still-focused view, or when focus moved to
                // a non-text view. The keyboard is hidden, focus is cleared, and the dispatch
                // result is still returned.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                return ret;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed()
    {
        // FLAG_NOT_TOUCHABLE is cleared before back is handled, so the window accepts touches
        // afterwards even if the flag had been set.
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        if (mActivity.getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            mActivity.getSupportFragmentManager().popBackStack();
        }
        else
        {
            // With no fragment entries left, the user confirms the exit; "No" only dismisses the
            // dialog.
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.alert))
                    .setMessage(getString(R.string.do_you_really_want_exit))
                    .setIcon(R.drawable.appicon)
                    .setNegativeButton(android.R.string.no, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // "Yes" opens the home screen instead of finishing, so this activity
                            // stays in its task behind the launcher.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).show();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {

        // workaround for bug 19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes handled by SocialConnection
        if (requestCode == 100 || requestCode == 102)
        {
            SocialConnection.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
        }
    }

}
