/*
 * Plays a chained splash animation while a registration lookup for the saved token runs, then
 * opens one of three screens depending on what that lookup set. showSplashScreenAnimation first
 * wipes stored session data when the demo flag is set, then starts getregistrationdetail if a
 * token exists. It then starts the first animation, and each animation's end starts the next. The
 * registration callback sets isNetworkCheck, sendToUtility and waitingForData; registrationPending
 * and splashEnded make whichever finishes later, the answer or the last animation, do the
 * navigation. A "completed" state also starts a device-detail request whose body is kept in
 * DataStore.
 */
package com.fenletix.drpower.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.webservice.WebAPIInterface;

import me.leolin.shortcutbadger.ShortcutBadger;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This is the splash screen of the app.
 */

public class Splashscreen extends Activity {

    /**
     * Holds this activity so anonymous listeners and callbacks can start intents and finish it.
     */
    private Activity mActivity = null;
    private ImageView logo;
    private ImageView text;
    private ImageView rImage;
    private ImageView d_image;
    private View line;
    private ImageView power;
    private RelativeLayout animLayout;
    private LinearLayout ivInstructionScreen;
    private String TAG="DrPower";
    /**
     * True only once the server reports the registration state "completed"; when true, navigation
     * goes to DrPowerLauncher. Both device-detail error paths reset it.
     */
    private boolean isNetworkCheck = false;
    /**
     * sendToUtility picks UtlityLinkActivity over ElectricityProvider when isNetworkCheck is
     * false; waitingForData rides along as an extra on that intent.
     */
    private boolean sendToUtility, waitingForData;
    /**
     * registrationPending is true while the registration call is in flight. splashEnded records
     * that the logo fade finished during that time, so the callback knows it must navigate itself.
     */
    private boolean registrationPending, splashEnded;
    /**
     * Last parsed registration response, read only inside its callback.
     */
    JSONObject jsobj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = Splashscreen.this;
        // The fullscreen flag is set before setContentView so the first layout pass already has no
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // With the demo flag set, the URLs point at sandbox here, but showSplashScreenAnimation
        // (reached through initialMethod) then reassigns them, clears the flag and clears
        // Userauth, so that launch sends no registration request.
        if(CommonUtil.getBooleanPreference("isDemoDP",mActivity)){ /* For Demo Utility */
            Constants.BASE_URL = Constants.BASE_URL_SANDBOX;
            Constants.BASE_URL_WEB = Constants.BASE_URL_WEB_SANDBOX;
        }
        initialMethod();
    }

    /**
     * Binds the views, starts the splash sequence, and wires the instruction layout that serves as
     * the shared navigation trigger.
     */
    private void initialMethod(){
        d_image=(ImageView)findViewById(R.id.swipeView);
        rImage=(ImageView)findViewById(R.id.r_image);
        text = (ImageView)findViewById(R.id.text_houshold);
        logo = (ImageView)findViewById(R.id.logo);
        power = (ImageView)findViewById(R.id.power);
        line = findViewById(R.id.view_line);
        // The animated views must already be bound, because showSplashScreenAnimation touches them
        // at once. ivInstructionScreen is assigned just after, which still comes before any
        // network callback or animation end can run on the main thread.
        showSplashScreenAnimation();
        animLayout = (RelativeLayout)findViewById(R.id.anim_layout);
        ivInstructionScreen = (LinearLayout)findViewById(R.id.who_is_dr_power_layout);
        TextView headingView = (TextView)findViewById(R.id.textViewHeading);
        TextView descriptionView = (TextView)findViewById(R.id.textViewDescription);
        headingView.setTypeface(CommonUtil.getFont(this, 5));
        descriptionView.setTypeface(CommonUtil.getFont(this, 13));
        // Handles real taps and also the performClick calls from the registration callbacks. It
        // marks the instruction screen as seen, then picks the next screen from the same flags the
        // logo animation uses.
        ivInstructionScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.saveBooleanPreferences("SPLASSDETAIL", true, getApplicationContext());
                if(isNetworkCheck){
                    Intent intent=new Intent(mActivity,DrPowerLauncher.class);
                    startActivity(intent);
                    mActivity.finish();
                }else {
                    // For example, state "waitingForData" leaves sendToUtility and waitingForData
                    // true, giving UtlityLinkActivity with extra true. A plain 500 error leaves
                    // both false, giving ElectricityProvider.
                    Intent intent = sendToUtility ? new Intent(Splashscreen.this, UtlityLinkActivity.class).putExtra("waitingForData", waitingForData) :
                            new Intent(Splashscreen.this, ElectricityProvider.class);
                    startActivity(intent);

                    mActivity.finish();
                }
            }
        });
    }

    /**
     * Method to hit Server URL fetch the user's registration detail and decide the next screen.
     */
    public void getregistrationdetail(final String Userauth) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            WebAPIInterface getregistrationdetail = retrofit.create(WebAPIInterface.class);
            // Passes a JSON content type and the saved token as the call's two arguments.
            Call<ResponseBody> call = getregistrationdetail.getuserregistrationdetail("application/json", Userauth);
            // Set before enqueue, so if the logo fade ends while the answer is outstanding, its
            // end only sets splashEnded and navigation is left to this callback.
            registrationPending = true;
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // Throws if the body is empty or not JSON; the catch below then leaves
                            // every flag false, so navigation falls to ElectricityProvider.
                            String result = response.body().string().trim();
                            jsobj = new JSONObject(result);
                            jsobj = new JSONObject(result);
                            // getString throws JSONException when "id", "utilityId" or "state" is
                            // absent. Any preferences saved before that point stay saved.
                            String recievedUserId = jsobj.getString("id");
                            CommonUtil.saveStringPreferences("id",recievedUserId, mActivity);
                            // Derives the messaging jid from the received id and stores the token
                            // with a "Bearer " prefix as its password, for use by other screens.
                            CommonUtil.saveStringPreferences("jid","visitor."+recievedUserId+"@messaging.example", mActivity);
                            CommonUtil.saveStringPreferences("jid_password","Bearer "+Userauth, mActivity);
                            CommonUtil.saveStringPreferences("utilityId", jsobj.getString("utilityId"), mActivity);
                            // "completed" goes to the launcher and fetches device details.
                            // "waitingForData" goes to the utility link with the extra true. Any
                            // other state goes to the utility link with the extra false.
                            if (jsobj.getString("state").equals("completed")) {
                                isNetworkCheck = true;
                                // Reads the token back from preferences, which holds the same
                                // value passed in from showSplashScreenAnimation. Navigation does
                                // not wait for this second request.
                                getDevicedetailfromserver(CommonUtil.getStringPreference("Userauth", getApplicationContext()));
                            } else if (jsobj.getString("state").equals("waitingForData")) {
                                waitingForData = true;
                                sendToUtility = true;
                            } else {
                                sendToUtility = true;
                            }
                        } else {
                            // Only 404 counts as "not linked yet" and goes to the utility link;
                            // other error codes leave the flags false.
                            if (response.code() == 404) {
                                sendToUtility = true;
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "getregistrationdetail: " + e.getMessage());
                    }
                    // Cleared after the try block, so a parse failure still releases a waiting
                    // splash.
                    registrationPending = false;
                    if (splashEnded) // the splash ended before this answer: go on as its end would have
                        ivInstructionScreen.performClick();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // On a network failure the user goes to ElectricityProvider, unless
                    // sendToUtility was already set.
                    isNetworkCheck = false;
                    registrationPending = false;
                    if (splashEnded)
                        ivInstructionScreen.performClick();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getLocalizedMessage());
        }
    }



    /**
     * Method to hit Server URL Fetch Device detail from Server
     */
    public void getDevicedetailfromserver(final String auth) {
        // Fetches device details with the given token and stores a non-empty body in DataStore for
        // later screens. Errors only reset isNetworkCheck, which matters only if navigation has
        // not happened yet.
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            WebAPIInterface getDeviceDetail = retrofit.create(WebAPIInterface.class);
            Call<ResponseBody> call = getDeviceDetail.getDeviceByUser("application/json", auth);
            call.enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String result = response.body().string().trim();
                            // An empty or blank body is only logged, so DataStore keeps whatever
                            // it held before.
                            if (CommonUtil.isHavingValue(result)) {

                                Log.d(TAG, " Response Result " + result);
                                Log.d(TAG, "result Values " + result);
                                DataStore.setJsobject(result);

                            } else {

                                Log.d(TAG, "result Values " + result);
                            }
                        } else {
                            // Shows the server's error body as the alert text.
                            isNetworkCheck = false;
                            String result = response.errorBody().string().trim();
                            showAlert(result);

                        }

                    } catch (Exception e) {
                        Log.d(TAG, " Error >> " + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "getDevicedetailfromserver onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                    isNetworkCheck = false;
                    // Hides a shared progress indicator; this activity never shows one itself.
                    ProgressBarAnimation.hideProgress();
                }
            });
        } catch (Exception e) {
            ProgressBarAnimation.hideProgress();
            Log.e(TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }

    //Alert Dailog box
    private void showAlert(String message) {
        // The OK button sends the user to the home screen through a new-task intent; the activity
        // is not finished, so it remains behind.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert))
                .setMessage(message)
                .setIcon(R.drawable.hea_logo)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                    }
                })
                .show();

    }

    /**
     * Asks for confirmation, then sends the user to the home screen.
     */
    @Override
    public void onBackPressed() {
        // "No" has a null listener and only dismisses the dialog. "Yes" brings up the launcher
        // home screen without finishing this activity.
        new AlertDialog.Builder(this)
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

    /**
     * Method to show first splash screen of the application..
     */
    private void showSplashScreenAnimation(){
        // The demo flag is consumed here: it resets the notification count and badge, clears the
        // DataStore lists and many stored preferences, and points the URLs back at the RYPL
        // servers.
        if(CommonUtil.getBooleanPreference("isDemoDP",mActivity)){
            /* For Demo Utility */
            CommonUtil.saveStringPreferences("Userauth", null, mActivity);
            CommonUtil.saveBooleanPreferences("isDemoDP", false, mActivity);
            Constants.BASE_URL_WEB = Constants.BASE_URL_WEB_RYPL;
            Constants.BASE_URL = Constants.BASE_URL_RYPL;
            CommonUtil.saveIntegerPreferences("notificationCount", 0, mActivity);
            NotificationManager nm = (NotificationManager) mActivity.getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(1);
            ShortcutBadger.removeCount(mActivity);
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
        }

        String authString = CommonUtil.getStringPreference("Userauth", getApplicationContext());
        // The request is made only for a stored non-empty token. With no token, all flags stay
        // false and the animation end opens ElectricityProvider.
        if (CommonUtil.isHavingValue(authString) == true && authString.isEmpty() != true) {
            getregistrationdetail(authString);
        } else {
            isNetworkCheck = false;
        }

        // The splash runs in this order: line and swipe image slide, line slides again, R image
        // fades in, power slides, text fades in, logo fades in, then navigation.
        final Animation slideUpAnimation = AnimationUtils.loadAnimation(this, R.anim.translate);
        final Animation slideUpAnimationForR = AnimationUtils.loadAnimation(this, R.anim.translate_power);
        final Animation slideUpAnimationForLine = AnimationUtils.loadAnimation(this, R.anim.translate_line);
        line.startAnimation(slideUpAnimation);
        d_image.startAnimation(slideUpAnimation);
        // Starting these at zero keeps each image hidden until its own fade starts and sets alpha
        // to 1.
        rImage.setAlpha(0.0f);
        power.setAlpha(0.0f);
        logo.setAlpha(0.0f);
        text.setAlpha(0.0f);
        // Three separate instances of the same fade resource, so each listener is tied to one
        // view's step.
        final Animation alphaAnimationForR = AnimationUtils.loadAnimation(this, R.anim.alpha);
        final Animation alphaAnimationForText = AnimationUtils.loadAnimation(this, R.anim.alpha);
        final Animation alphaAnimationForLogo = AnimationUtils.loadAnimation(this, R.anim.alpha);

        // The logo fade is the last step, and its end decides the next screen.
        alphaAnimationForLogo.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                logo.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (registrationPending) { // the server's answer decides the next screen when it comes
                    splashEnded = true;
                    return;
                }
                // First-run branch: hides the animation layout and records the instruction screen
                // as seen. After that it navigates exactly as the else branch does.
                if(!CommonUtil.getBooleanPreference("SPLASSDETAIL",getApplicationContext())){
                    animLayout.setVisibility(View.GONE);
                    CommonUtil.saveBooleanPreferences("SPLASSDETAIL", true, getApplicationContext());
                    if (isNetworkCheck) {

                            Intent intent = new Intent(mActivity, DrPowerLauncher.class);
                            startActivity(intent);
                            mActivity.finish();

                    } else {
                        Intent intent = sendToUtility ? new Intent(Splashscreen.this, UtlityLinkActivity.class).putExtra("waitingForData", waitingForData) :
                                new Intent(Splashscreen.this, ElectricityProvider.class);
                        startActivity(intent);
                        mActivity.finish();
                    }
                }else {
                    if (isNetworkCheck) {
                        Intent intent = new Intent(mActivity, DrPowerLauncher.class);
                        startActivity(intent);
                        mActivity.finish();
                    } else {
                        Intent intent = sendToUtility ? new Intent(Splashscreen.this, UtlityLinkActivity.class).putExtra("waitingForData", waitingForData) :
                                new Intent(Splashscreen.this, ElectricityProvider.class);
                        startActivity(intent);
                        mActivity.finish();
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The text fade's end starts the logo fade.
        alphaAnimationForText.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                text.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                logo.startAnimation(alphaAnimationForLogo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The power slide's end starts the text fade.
        slideUpAnimationForR.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                text.startAnimation(alphaAnimationForText);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        // The R image becomes visible as its fade starts. The fade's end starts the power slide
        // and shows the power image.
        alphaAnimationForR.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rImage.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                power.startAnimation(slideUpAnimationForR);
                power.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });



        // One animation instance drives both the line and the swipe image. Its end clears it from
        // the line before starting the line's own second slide.
        slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removes the finished first animation from the line before the second one is
                // attached.
                line.clearAnimation();
                line.startAnimation(slideUpAnimationForLine);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The line is visible only during its second slide. It is hidden again when that ends, and
        // the R image fade begins.
        slideUpAnimationForLine.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                line.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                line.setAlpha(0);
                rImage.startAnimation(alphaAnimationForR);



            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
}
