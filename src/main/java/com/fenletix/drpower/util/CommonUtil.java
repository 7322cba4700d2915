/*
 * Static helpers shared by the screens. Preferences live in one private file, and a missing key
 * gives a fixed default (false, null, 0, 0) that callers read as "not set". Writes use commit, so
 * they finish before the call returns. Other helpers run fragment transactions, show dialogs and
 * toasts, check the network, validate strings, map font indices, pick the watts scale step and
 * find a device's photo. The animation helpers each cancel or replace the view's running animation
 * before starting their own.
 */
package com.fenletix.drpower.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletix.drpower.chatView.ChatMessage;
import com.fenletix.drpower.model.Device;
import com.fenletix.drpower.model.FeatureBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

    private static final String PREF_NAME = "DRPOWER_APP_PREF";

    private static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default false means a flag such as "adminLogin" is off until saved.
     */
    public static boolean getBooleanPreference(String key, Context context) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static String getStringPreference(String key, Context context) {
        return getPreferences(context).getString(key, null);
    }

    /**
     * The default 0 is what WattsDetailsList reads as "watts not fetched yet".
     */
    public static int getIntegerPreference(String key, Context context) {
        return getPreferences(context).getInt(key, 0);
    }

    public static long getLongPreference(String key, Context context) {
        return getPreferences(context).getLong(key, 0);
    }

    public static void saveBooleanPreferences(String key, boolean value, Context context) {
        // commit writes to disk before returning, so a read right after sees the value even from
        // another component.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    // a null value removes the key
    public static void saveStringPreferences(String key, String value, Context context) {
        // Removing the key makes getStringPreference return null again, the same as never set.
        if (value == null) {
            getPreferences(context).edit().remove(key).commit();
        } else {
            getPreferences(context).edit().putString(key, value).commit();
        }
    }

    public static void saveIntegerPreferences(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void saveLongPreferences(String key, long value, Context context) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    // appends the message to the Gson list of ChatMessage kept under key
    public static void addChatObjectToPreferences(String key, ChatMessage chatMessage, Context context) {
        // Read, append and write back: each call parses and re-serialises the whole history, so
        // the cost grows with the number of stored messages.
        Gson gson = new Gson();
        List<ChatMessage> chatList = null;
        String json = getStringPreference(key, context);
        if (json != null) {
            chatList = gson.fromJson(json, new TypeToken<List<ChatMessage>>() {
            }.getType());
        }
        // Covers both an unset key and stored JSON that Gson turns into null.
        if (chatList == null) {
            chatList = new ArrayList<>();
        }
        chatList.add(chatMessage);
        saveStringPreferences(key, gson.toJson(chatList), context);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void switchFragment(FragmentActivity activity, Fragment fragment, int containerId, String tag) {
        // Fade in and fade out; switchFragmentReverse uses slides instead.
        switchFragment(activity, fragment, containerId, tag, android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void switchFragmentReverse(FragmentActivity activity, Fragment fragment, int containerId, String tag) {
        switchFragment(activity, fragment, containerId, tag, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * The transaction is pushed on the back stack under the tag, so Back restores the previous
     * fragment. commitAllowingStateLoss also works after the activity has saved its state, but
     * that change can be lost if the activity is recreated.
     */
    private static void switchFragment(FragmentActivity activity, Fragment fragment, int containerId, String tag, int enter, int exit) {
        activity.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(enter, exit)
                .replace(containerId, fragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /**
     * Not on the back stack, so Back does not bring the replaced fragment back.
     */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int containerId, String tag) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag)
                .commitAllowingStateLoss();
    }

    public static void switchActivity(Intent intent, Activity activity) {
        activity.startActivity(intent);
    }

    public static void showDialog(String buttonText, String message, Activity activity) {
        // A null listener means the button only closes the dialog.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(buttonText, null)
                .show();
    }

    public static void showDialog(String positiveText, String negativeText, String message, Activity activity,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    // may be called off the main thread
    public static void showToastMessage(final Context context, final String message) {
        // Posting to the main looper lets background threads such as network callbacks call this;
        // the toast shows on the next pass of the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showNoNetworkDialog(Activity activity) {
        showDialog("OK", "No internet connection. Please check your network settings and try again.", activity);
    }

    public static boolean isConnectedToInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isHavingValue(String value) {
        // Only null and "" fail; a string of spaces counts as a value.
        return value != null && !value.isEmpty();
    }

    public static boolean isValidEmail(String email) {
        // Matches the platform's EMAIL_ADDRESS pattern against the whole string; null gives false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isJSONValid(String json) {
        // Accepts either an object or an array: "[1,2]" fails as an object and then passes as an
        // array, while "42" fails both and gives false.
        try {
            new JSONObject(json);
        } catch (JSONException e) {
            try {
                new JSONArray(json);
            } catch (JSONException e2) {
                return false;
            }
        }
        return true;
    }

    // font indices used by the screens, mapped to system typefaces
    public static Typeface getFont(Context context, int index) {
        // Unlisted indices fall back to plain sans-serif; 5 and 15 give the same typeface.
        switch (index) {
            case 4:
                return Typeface.create("sans-serif", Typeface.BOLD);
            case 5:
            case 15:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            case 13:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            case 20:
                return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            case 21:
                return Typeface.create("sans-serif-thin", Typeface.NORMAL);
            default:
                return Typeface.create("sans-serif", Typeface.NORMAL);
        }
    }

    public static Point getSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    // full-screen overlay with the html text (the caller adds it to a FrameLayout)
    public static View getCustomTextView(String html, Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 24 dp are converted to pixels for the screen density, e.g. 48 px at density 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        // About 80 % opaque black, so the screen behind stays faintly visible.
        textView.setBackgroundColor(0xCC000000);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTypeface(getFont(context, 13));
        textView.setText(Html.fromHtml(html));
        // Clickable, so taps on the overlay are consumed instead of reaching the views beneath it.
        textView.setClickable(true);
        return textView;
    }

    // step between the 6 labels of the watts scale
    public static int getRangeDifference(int totalWatts) {
        // Picks the largest step whose four-fold fits the total. For 90 W, 20 * 4 = 80 fits and 25
        // * 4 = 100 does not, so the step is 20 and the six labels run 0, 20, 40, 60, 80, 100.
        // Totals below 4, including 0, keep the step at 1, and 20000 W or more get 5000.
        int[] steps = {1, 2, 5, 10, 20, 25, 50, 100, 200, 250, 500, 1000, 2000, 5000};
        int difference = 1;
        for (int step : steps) {
            if (step * 4 <= totalWatts) {
                difference = step;
            }
        }
        return difference;
    }

    // server path of the device's uploaded front photo, or null
    public static String getImagePathFromDevice(Device device) {
        // Returns the first matching feature with a non-empty value; the device's features list
        // must not be null.
        for (FeatureBean feature : device.getFeatures()) {
            if (feature.getFeature().getFeatureType() == 5 && "Front Pic".equals(feature.getFeature().getName())
                    && isHavingValue(feature.getValue())) {
                return feature.getValue();
            }
        }
        return null;
    }

    // width/height are LayoutParams values; the view opens to its content height
    public static void expand(final View v, int width, int height) {
        // Only MATCH_PARENT with a laid-out parent measures at the parent's width, e.g. EXACTLY
        // 720 for a 720 px parent. WRAP_CONTENT, or a parent not yet laid out, measures without a
        // width limit.
        int parentWidth = v.getParent() != null ? ((View) v.getParent()).getWidth() : 0;
        int widthSpec = width >= 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : width == ViewGroup.LayoutParams.MATCH_PARENT && parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A fixed height is both the target and the end value. WRAP_CONTENT animates to the
        // measured height and then switches back to WRAP_CONTENT, so later content changes resize
        // the view.
        final int targetHeight = height >= 0 ? height : v.getMeasuredHeight();
        final int finalHeight = height >= 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;

        // The view is made visible at one pixel, not at its full height, so it appears closed
        // before the first frame.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets a share of the target, at least one pixel, e.g. 100 px at half
                // time for a 200 px target; the last frame sets the final value.
                v.getLayoutParams().height = interpolatedTime == 1 ? finalHeight
                        : Math.max(1, (int) (targetHeight * interpolatedTime));
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(400);
        v.startAnimation(a);
    }

    public static void collapse(final View v) {
        // The collapse starts from the size measured last, which must be current; a view that was
        // never measured starts at 0.
        final int initialHeight = v.getMeasuredHeight();
        final int originalHeight = v.getLayoutParams().height;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    // After hiding, the original layout height is restored, so a later expand or
                    // setVisibility starts from the normal size.
                    v.getLayoutParams().height = originalHeight;
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(400);
        v.startAnimation(a);
    }

    // expands the view, then scrolls it into sight
    public static void expandWithScroll(final View v, final ScrollView scrollView) {
        // expand starts its animation at once, so getAnimation below returns that same animation,
        // and a listener added now still gets its end event.
        expand(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.getAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The scroll is posted so it runs after the layout that follows the last frame,
                // when the final tops are known.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        int top = 0;
                        View view = v;
                        // The view's top inside the scroll view is summed up the parent chain,
                        // e.g. 40 within a layout placed at 300 scrolls to 340. The loop also
                        // stops if it reaches a view with no View parent.
                        while (view != null && view != scrollView) {
                            top += view.getTop();
                            view = view.getParent() instanceof View ? (View) view.getParent() : null;
                        }
                        scrollView.smoothScrollTo(0, top);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public static void fadeInAnimation(View v, Context context) {
        // A view animator's end action does not run after cancel, so a fade-out still pending
        // cannot hide the view after this fade-in.
        v.animate().cancel();
        v.setAlpha(0f);
        v.setVisibility(View.VISIBLE);
        v.animate().alpha(1f).setDuration(500);
    }

    public static void fadeOutAnimation(View v, Context context) {
        fadeOut(v, View.GONE, 500);
    }

    public static void fadeOutAnimationInvisible(View v, Context context) {
        fadeOut(v, View.INVISIBLE, 500);
    }

    // fades the view in, then out again
    public static void fadeInAnimationWithHide(final View v, Context context) {
        v.animate().cancel();
        v.setAlpha(0f);
        v.setVisibility(View.VISIBLE);
        // In for 500 ms, then out to INVISIBLE over 1500 ms, about two seconds in all.
        v.animate().alpha(1f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                fadeOut(v, View.INVISIBLE, 1500);
            }
        });
    }

    private static void fadeOut(final View v, final int visibility, long duration) {
        v.animate().cancel();
        v.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Alpha goes back to 1 once the view is hidden, so a later plain
                // setVisibility(VISIBLE) shows it fully opaque.
                v.setVisibility(visibility);
                v.setAlpha(1f);
            }
        });
    }

    public static void startAlphaAnimation(View v) {
        v.setVisibility(View.VISIBLE);
        // A view Animation only changes how the view is drawn; its alpha property is not changed,
        // and the view stays VISIBLE at the end.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(1000);
        v.startAnimation(animation);
    }

    public static void translateFromLeftToRight(View v, Context context) {
        // Starts one parent width to the left and slides into place over one second.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        animation.setDuration(1000);
        v.startAnimation(animation);
    }

    public static void hideKeyBoard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token targets the keyboard of this activity's window, whichever
        // view has the focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void showKeyBoard(View v, Context context) {
        // Focus is requested first, since the keyboard is shown for the focused view.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }
}
