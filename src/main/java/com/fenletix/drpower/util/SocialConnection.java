/*
 * Runs the Facebook sign-in and the chain of server calls that follows it, then moves the user to
 * the next screen based on what the server reports. A login result flows through
 * getFacebookDetails into setSignin, which trades the Facebook access token for an app
 * authorization string. getregistrationdetail then reads the account's state and does one of three
 * things: loads devices through getDevicedetailfromserver, opens a utility-linking screen or
 * fragment, or, for the "hea" provider, registers through performUtilityRegistration and reads the
 * state again. Every step is an asynchronous Retrofit callback that passes the authorization
 * string on as an argument and writes results to preferences through the shared static activity.
 * After signInWithFacebook, the host must forward its onActivityResult here, because that is how
 * the SDK's result reaches the callback.
 */
package com.fenletix.drpower.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.CookieManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.fragments.ElectricityProviderFetchedDataFragment;
import com.fenletix.drpower.fragments.ElectricityProviderMainScreenFragment;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SocialConnection {

    private static final String TAG = "SocialConnection";
    /**
     * Static and shared by every instance. The constructor and each getInstance call overwrite it,
     * and each callback below reads it when it runs. So dialogs, preferences and navigation go to
     * whichever activity was supplied most recently, not the one that started the request.
     */
    private static FragmentActivity mActivity;
    private static SocialConnection connection;
    /**
     * Null until signInWithFacebook runs initFacebookLogin. onActivityResult calls into it, so
     * sign-in must start before a result is forwarded; otherwise the exception is only logged by
     * the catch there.
     */
    private CallbackManager callbackManager;
    /**
     * The only read permission requested at login.
     */
    List<String> permissionNeeds = Arrays.asList("email");
    /**
     * Holds the registration JSON parsed by the last successful getregistrationdetail response. It
     * is replaced on each such response.
     */
    public JSONObject jsobj;
    private int RC_SIGN_IN = 100;
    /**
     * Remembered so the error and authorization-retry paths can call signInWithFacebook again with
     * the same fragment.
     */
    private Fragment selectedFragment = null;
    //Facebook
    private FacebookCallback<LoginResult> callback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            CommonUtil.log(TAG, "<<< Onsuccess called >>>>");
            getFacebookDetails(loginResult);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException exception) {
            CommonUtil.log(TAG, "<<< OnError called >>>>");
        }
    };
    private boolean clearDefaultAccount = true;

    /**
     * Public, so callers can skip getInstance. Either way the activity lands in the shared static
     * field.
     */
    public SocialConnection(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Creates the instance on the first call only; later calls return it but still swap in the new
     * activity. Example: getInstance(A) then getInstance(B) returns the same object, which now
     * shows dialogs on B and saves preferences through B.
     */
    public static SocialConnection getInstance(FragmentActivity activity) {
        if (connection == null) {
            connection = new SocialConnection(activity);
        }
        mActivity = activity;
        return connection;
    }

    /**
     * Builds a new CallbackManager and replaces the callback field, so each sign-in attempt
     * registers a fresh pair. signInWithFacebook relies on this running before registerCallback.
     */
    private void initFacebookLogin() {
        CommonUtil.log(TAG, "<<<<<<<<<< Facebook init...Called >>>>>>>>>>>");
        callbackManager = CallbackManager.Factory.create();
        callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                CommonUtil.log(TAG, "On onSuccess Called");
                getFacebookDetails(loginResult);
            }

            @Override
            public void onCancel() {
                CommonUtil.log(TAG, "On Cancell Called");
                // Logs out so the next attempt starts without a current token.
                LoginManager.getInstance().logOut();
                ProgressBarAnimation.hideProgress();
            }

            @Override
            public void onError(FacebookException error) {
                CommonUtil.log(TAG, "Error >>>>>>>. " + error);
                ProgressBarAnimation.hideProgress();
                CommonUtil.showDialog("OK", error.toString(), mActivity);
                // Retries only while the SDK still holds a token: it logs out, waits one second on
                // the calling thread, then restarts login with the fragment saved by the last
                // signInWithFacebook. Without a current token the user only sees the error dialog.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {

                    }
                    signInWithFacebook(selectedFragment);
                }
            }

        };
    }

    /**
     * Issues a Graph "me" request for id, name and email. On completion it sends only the login's
     * access token to setSignin under provider "facebook"; the returned profile object is not
     * read. An exception inside the callback is printed and ends the chain there.
     */
    private void getFacebookDetails(final LoginResult loginResult) {
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, final GraphResponse response) {
                try {
                    String AccessToken = loginResult.getAccessToken().getToken();
                    setSignin(AccessToken, "facebook");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        // Asynchronous: setSignin runs later from the Graph callback, after this method has
        // returned.
        request.executeAsync();
    }

    /**
     * Order matters. initFacebookLogin runs first so the login call and registerCallback use the
     * new manager and callback. The outcome arrives only when the host forwards its activity
     * result to onActivityResult.
     */
    public void signInWithFacebook(Fragment fragment) {
        selectedFragment = fragment;
        initFacebookLogin();
        LoginManager.getInstance().logInWithReadPermissions(fragment, permissionNeeds);
        LoginManager.getInstance().registerCallback(callbackManager, callback);

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is passed to the SDK. Any other result code just hides progress and logs,
        // so the callback's onCancel and onError never run for it.
        if (resultCode == Activity.RESULT_OK) {
            // Pass the activity result back to the Facebook SDK
            CommonUtil.log(TAG, "  Call back invoking  " + resultCode);
            try {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } catch (Exception e) {
                CommonUtil.log(TAG, "Error >>>. " + e);
                // An authorization failure while a token still exists leads to logout and a new
                // sign-in with the saved fragment. Other exceptions are only logged.
                if (e instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        signInWithFacebook(selectedFragment);
                    }
                }
            }
        } else {
            ProgressBarAnimation.hideProgress();
            CommonUtil.log(TAG, "  Call back Error  " + resultCode);
        }
    }

    /**
     * Exchanges a provider token for the app's authorization string by posting a
     * thirdpartyprovider body, then passes the result to getregistrationdetail. The redirect URL
     * is set only for "google" and "facebook", so any other provider sends it as null. A new
     * Retrofit instance is built on each call.
     */
    public void setSignin(final String auth, final String providername) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            thirdpartyprovider signInRequest = new thirdpartyprovider();
            signInRequest.setProvider(providername);
            if (providername.equals("google")) {
                signInRequest.setRedirectUrl("http://app.example/oauth2callback.html?provider=google");
            }
            if (providername.equals("facebook")) {
                signInRequest.setRedirectUrl("https://app.example/oauth2callback.html?provider=facebook");
            }
            Log.d(TAG, " check third party login " + signInRequest.getRedirectUrl());
            // The code field is sent empty and the token goes in mobileAccessToken. The device
            // token is read from the "Fcm Access Token" preference, and the event API version is
            // fixed at 2.
            signInRequest.setCode("");
            signInRequest.setMobileAccessToken(auth);
            signInRequest.setDeviceToken(CommonUtil.getStringPreference("Fcm Access Token", mActivity));
            signInRequest.setEventApiVersion(2);
            retrofit.create(WebAPIInterface.class).getthirdpartylogin("application/json", signInRequest).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String authorization = response.body().string();
                            // Drops the first and last character when the body is longer than two
                            // characters. Example: the 7-character body "abc12" with its quotes
                            // becomes abc12. A body of two characters or fewer is kept unchanged.
                            authorization = authorization.length() > 2 ? authorization.substring(1, authorization.length() - 1) : authorization;
                            // Saved under "Userauth" and also handed directly to
                            // getregistrationdetail as its auth argument.
                            CommonUtil.saveStringPreferences("Userauth", authorization, mActivity);
                            getregistrationdetail(authorization, providername);
                        } else if (!response.isSuccessful()) {
                            String errorString = response.errorBody().string();
                            Log.d(TAG, " setsignin User autho result >>>>>>>>>>> : " + errorString);
                            ProgressBarAnimation.hideProgress();
                            // The error body must be a JSON array whose first element has a
                            // "message". Any other shape throws, and the catch below only logs and
                            // hides progress, so no dialog appears.
                            JSONArray array = new JSONArray(errorString);
                            JSONObject object = array.getJSONObject(0);
                            String message = object.getString("message");
                            CommonUtil.showDialog("OK", message, mActivity);

                        }
                    } catch (Exception ex) {
                        Log.d(TAG, " setSignin Error >> " + ex.getMessage());
                        ProgressBarAnimation.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ProgressBarAnimation.hideProgress();
                    Log.e(TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                    // Messages that contain ".com" are cut at the first dot anywhere in the text.
                    // Example: "timeout to srv.com" is shown as "timeout to srv". A null message
                    // is shown as the text "null".
                    if (t.getMessage() == null || !t.getMessage().contains(".com"))
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    else
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "setSignin: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Reads the account's registration record using the authorization string and routes on its
     * "state" and on the provider argument. On a successful response it stores the id and two
     * values derived from it. A "completed" state loads devices. Any other state, for providers
     * other than "hea", either shows the fetched-data fragment ("waitingForData") or opens
     * UtlityLinkActivity. For "hea", a state other than "completed" leads to no further step here.
     */
    public void getregistrationdetail(final String auth, final String provider) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            retrofit.create(WebAPIInterface.class).getuserregistrationdetail("application/json", auth).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String result = response.body().string();
                            jsobj = new JSONObject(result);
                            jsobj = new JSONObject(result);
                            String idvalue = jsobj.getString("id");
                            CommonUtil.saveStringPreferences("id", idvalue, mActivity);
                            // Derived values: for id 42, jid becomes "visitor.42@" followed by a
                            // fixed domain, and jid_password is "Bearer " followed by the
                            // authorization string.
                            CommonUtil.saveStringPreferences("jid", "visitor." + idvalue + "@messaging.example", mActivity);
                            CommonUtil.saveStringPreferences("jid_password", "Bearer " + auth, mActivity);
                            // getString throws if "state" or "utilityId" is missing. The catch
                            // then hides progress without navigating.
                            if (jsobj.getString("state").equals("completed")) {
                                // Only the "demo" utility copies its idlew value into the
                                // "totalWatts" preference.
                                if ("demo".equals(jsobj.getString("utilityId")))
                                    CommonUtil.saveIntegerPreferences("totalWatts", jsobj.getInt("idlew"), mActivity);
                                CommonUtil.saveStringPreferences("utilityRegisteredName", jsobj.getString("utilityId"), mActivity);
                                getDevicedetailfromserver(auth);
                                // screen move to wattage page//
                            } else {
                                if (!provider.equals("hea")) {
                                    if (jsobj.getString("state").equals("waitingForData")) {
                                        CommonUtil.saveStringPreferences("utilityId", jsobj.getString("utilityId"), mActivity);
                                        CommonUtil.saveStringPreferences("utilityRegisteredName", jsobj.getString("utilityId"), mActivity);
                                        CommonUtil.switchFragment(mActivity, new ElectricityProviderFetchedDataFragment(), R.id.fragment_containerscreen, "Login");
                                    } else {
                                        // Any state other than "completed" or "waitingForData"
                                        // marks the utility as registered before opening the link
                                        // screen.
                                        CommonUtil.saveBooleanPreferences("utilityRegistered", true, mActivity);
                                        CommonUtil.saveStringPreferences("utilityRegisteredName", jsobj.getString("utilityId"), mActivity);
                                        mActivity.startActivity(new Intent(mActivity, UtlityLinkActivity.class));
                                    }
                                }
                            }
                        } else if (provider.equals("hea")) {
                            performUtilityRegistration(auth);
                        } else {
                            // For other providers, a non-success reply opens the link screen and
                            // finishes the current activity.
                            Intent intent = new Intent(mActivity, UtlityLinkActivity.class);
                            mActivity.startActivity(intent);
                            mActivity.finish();
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "getregistrationdetail Error >> " + ex.getMessage());
                        ProgressBarAnimation.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ProgressBarAnimation.hideProgress();
                    if (t.getMessage() == null || !t.getMessage().contains(".com"))
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    else
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                }
            });


        } catch (Exception ex) {
            // Reached only when building the client or enqueuing throws synchronously; failures
            // inside the response callbacks are caught there. It falls back to the provider
            // main-screen fragment and passes two arguments: the provider, and whatever cookie
            // string CookieManager holds for the Facebook site, which may be null.
            Log.e(TAG, "getregistrationdetail setSignin: " + ex.getLocalizedMessage());
            {
                Bundle args = new Bundle();
                args.putString("provider", provider);
                String cookies = CookieManager.getInstance().getCookie("https://www.facebook.com/");
                args.putString("fbsession", cookies);
                Log.d(TAG, " socialconnection teh data values " + (cookies != null));
                Fragment fragment = new ElectricityProviderMainScreenFragment();
                fragment.setArguments(args);
                CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "WebViewFragment");
            }
        }

    }

    /**
     * Registers utility "hea" for the account. On success it saves the registered flag and name,
     * then runs getregistrationdetail with provider "hea" to choose the next screen. Errors show
     * the first message of the JSON-array error body; an error body of another shape only hides
     * progress.
     */
    public void performUtilityRegistration(final String access_token) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            newutilityreigistration entityfetch = new newutilityreigistration();
            entityfetch.setUtilityId("hea");
            retrofit.create(WebAPIInterface.class).getutilityregistraiondetail("application/json", access_token, entityfetch).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            CommonUtil.saveBooleanPreferences("utilityRegistered", true, mActivity);
                            CommonUtil.saveStringPreferences("utilityRegisteredName", "hea", mActivity);
                            getregistrationdetail(access_token, "hea");
                        } else {
                            ProgressBarAnimation.hideProgress();
                            JSONArray array = new JSONArray(response.errorBody().string());
                            CommonUtil.showDialog("OK", array.getJSONObject(0).getString("message"), mActivity);
                        }
                    } catch (Exception ex) {
                        ProgressBarAnimation.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ProgressBarAnimation.hideProgress();
                    CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                }
            });
        } catch (Exception ex) {
            CommonUtil.log(TAG, "getregistrationdetail setSignin: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Fetches the user's devices. A body accepted by CommonUtil.isHavingValue, after trimming, is
     * stored in DataStore. The user then goes to WattsDetailsList while the "watts_screen"
     * preference is false, and otherwise to DrPowerLauncher. A rejected body leads to no further
     * step.
     */
    public void getDevicedetailfromserver(final String auth) {
        try {
            Log.d(TAG, "Get Watts Calling >>>>");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            retrofit.create(WebAPIInterface.class).getDeviceByUser("application/json", auth).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String result = response.body().string().trim();
                            if (CommonUtil.isHavingValue(result)) {
                                Intent intent = null;
                                if (!CommonUtil.getBooleanPreference("watts_screen", mActivity)) {
                                    intent = new Intent(mActivity, WattsDetailsList.class);
                                    mActivity.overridePendingTransition(R.anim.alpha, R.anim.fade_out_alpha);
                                } else {
                                    intent = new Intent(mActivity, DrPowerLauncher.class);
                                }
                                DataStore.setJsobject(result);
                                // The current activity is finished before the next one starts. The
                                // device data reaches the next screen through DataStore, not the
                                // intent.
                                mActivity.finish();
                                mActivity.startActivity(intent);
                            }
                        } else {
                            String errorString = response.errorBody().string().trim();
                            ProgressBarAnimation.hideProgress();
                            // Same error-body rule as in setSignin: a JSON array whose first
                            // element has a "message". Any other shape ends in the catch, which
                            // hides progress without a dialog.
                            CommonUtil.showDialog("Ok", new JSONArray(errorString).getJSONObject(0).getString("message"), mActivity);
                        }

                    } catch (Exception ex) {
                        Log.d(TAG, " Error >> " + ex.getMessage());
                        ProgressBarAnimation.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                    ProgressBarAnimation.hideProgress();
                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                }
            });


        } catch (Exception ex) {
            Log.e(TAG, "setSignin: " + ex.getLocalizedMessage());
        }
    }
}
