/*
 * Shows a sign-in or a registration panel for an email address passed in the fragment arguments,
 * and runs a chain of three network calls once the user submits. Both buttons validate their
 * fields and then call setSignin with op "login" or "register". A successful reply yields a token,
 * which is stored and passed to getregistrationdetail. That call reads the account state and
 * either routes to another screen or calls getDevicedetailfromserver, which passes the device data
 * to the next activity. Each stage updates the shared progress text, and the progress overlay is
 * wired to ProgressBarAnimation in initProgressBar.
 */
package com.fenletix.drpower.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.NavigateWebsite;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.model.LoginBody;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.webservice.WebAPIInterface;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginFragment_Register extends Fragment {
    private static final String TAG = "LoginFragment_Register";
    /**
     * Emailid comes from the "Emailid" argument and pre-fills the email field; newPasswoard and
     * confirmPassword hold the registration fields at the moment they are compared.
     */
    String Emailid, newPasswoard;
    ImageView eyesBtn, eyeBtn1, eyeBtn2;
    String confirmPassword;
    /**
     * emailExist comes from the "EXISTS" argument: true shows the login panel and makes the
     * register button show a dialog instead of registering. isLogin and isRegister record which
     * button started the latest request.
     */
    boolean emailExist, isLogin, isRegister;
    boolean isforgotPassword = true;
    private Button ib_BackIcon;
    private TextView tv_login, tv_register, error_message, forgot_password, tv_progresstext;
    private TextView edt_EmailId;
    private EditText edt_password, edt_newpassword, edt_confirmpassword;
    private Button btn_Login, btn_Register;
    public Activity mActivity;
    private FrameLayout login_fragment_place, Register_fragment_place;
    private RelativeLayout error_layout;
    /**
     * Reused by setSignin and getregistrationdetail to hold the last parsed JSON reply, so its
     * content depends on which callback ran most recently.
     */
    private JSONObject jsobj;
    Fragment fragment;
    /**
     * Root of the inflated layout; initProgressBar looks up its views through this field rather
     * than through a parameter.
     */
    View Baseview;
    private RelativeLayout mProgressLayer = null, mScrollProgressLayer;
    private ProgressBar mProgressBar = null, mScrollProgressBar;

    /**
     * One flag per password field: true means the field is masked and the next tap on its eye icon
     * will reveal the text.
     */
    private boolean iseyesBtnClick = true;
    private boolean iseyesBtnClick1 = true;
    private boolean iseyesBtnClick2 = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // With no arguments, Emailid stays null and emailExist stays false, so the registration
        // panel is shown with an empty email field.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            Emailid = mBundle.getString("Emailid");
            emailExist = mBundle.getBoolean("EXISTS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_loginwithregistrer, container, false);
        // Must be assigned before init runs, because init calls initProgressBar, which reads
        // Baseview.
        Baseview = v;
        Bundle mBundle = getArguments();
        init(v, mBundle);
        FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
        fontChanger.replaceFonts((ViewGroup) v);
        // Only one panel is visible at a time, and focus goes to the first password field of that
        // panel so the user can type straight away.
        if (emailExist) {
            login_fragment_place.setVisibility(View.VISIBLE);
            edt_password.requestFocus();
            Register_fragment_place.setVisibility(View.GONE);
        } else {
            login_fragment_place.setVisibility(View.GONE);
            Register_fragment_place.setVisibility(View.VISIBLE);
            edt_newpassword.requestFocus();
        }
        if (Emailid != null) {
            edt_EmailId.setText(Emailid);
        }
        return v;
    }


    private void init(View view, Bundle bundle) {
        // Called first so the progress views and tv_progresstext are bound before any click can
        // reach setSignin.
        initProgressBar();
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        tv_register = (TextView) view.findViewById(R.id.tv_register);
        btn_Login = (Button) view.findViewById(R.id.btn_Login);
        btn_Register = (Button) view.findViewById(R.id.btn_Register);
        edt_confirmpassword = (EditText) view.findViewById(R.id.edt_confirmpassword);
        edt_newpassword = (EditText) view.findViewById(R.id.edt_newpassword);
        edt_password = (EditText) view.findViewById(R.id.edt_password);
        edt_EmailId = (TextView) view.findViewById(R.id.edt_EmailId);
        forgot_password = (TextView) view.findViewById(R.id.forgot_password);
        login_fragment_place = (FrameLayout) view.findViewById(R.id.login_fragment_place);
        Register_fragment_place = (FrameLayout) view.findViewById(R.id.Register_fragment_place);
        error_layout = (RelativeLayout) view.findViewById(R.id.error_layout);
        ib_BackIcon = (Button) view.findViewById(R.id.ib_BackIcon);
        error_message = (TextView) view.findViewById(R.id.error_message);
        // The back control delegates to the activity's own back handling instead of changing
        // fragments itself.
        ib_BackIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        eyesBtn = (ImageView) view.findViewById(R.id.eyesBtn);
        eyeBtn1 = (ImageView) view.findViewById(R.id.eyesBtn1);
        eyeBtn2 = (ImageView) view.findViewById(R.id.eyesBtn2);

        eyesBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap switches the field to plain text input and swaps the icon. The
                // next tap restores the password variation, so the field alternates between masked
                // and shown.
                if (iseyesBtnClick) {
                    iseyesBtnClick = false;
                    edt_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    eyesBtn.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img2));
                } else {
                    iseyesBtnClick = true;
                    eyesBtn.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img1));
                    edt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back at the end of the
                // current text.
                edt_password.setSelection(edt_password.getText().length());
            }
        });
        eyeBtn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iseyesBtnClick1) {
                    iseyesBtnClick1 = false;
                    edt_newpassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    eyeBtn1.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img2));
                } else {
                    iseyesBtnClick1 = true;
                    eyeBtn1.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img1));
                    edt_newpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                edt_newpassword.setSelection(edt_newpassword.getText().length());
            }
        });
        eyeBtn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iseyesBtnClick2) {
                    iseyesBtnClick2 = false;
                    edt_confirmpassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    eyeBtn2.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img2));


                } else {
                    iseyesBtnClick2 = true;
                    eyeBtn2.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img1));
                    edt_confirmpassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                edt_confirmpassword.setSelection(edt_confirmpassword.getText().length());
            }
        });
        forgot_password.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the web activity with a fixed reset address and a flag telling it to load
                // that address.
                Intent intent = new Intent(mActivity, NavigateWebsite.class);
                intent.putExtra("loadurl", "https://service.example/#screen-02-reset");
                intent.putExtra("urlLoad", true);
                startActivity(intent);

            }
        });
        btn_Login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check comes before validation, so an offline user sees the
                // network dialog even if fields are empty.
                if (!CommonUtil.isConnectedToInternet(mActivity)) {
                    CommonUtil.showNoNetworkDialog(mActivity);
                } else {
                    // The email is checked for presence and format before the password; the first
                    // failing check writes its message into the error area and stops there.
                    if (!CommonUtil.isHavingValue(edt_EmailId.getText().toString()) || !CommonUtil.isValidEmail(edt_EmailId.getText().toString())) {
                        error_layout.setVisibility(View.VISIBLE);
                        error_message.setVisibility(View.VISIBLE);
                        error_message.setText(getString(R.string.valid_email_error));
                    } else {
                        if (!CommonUtil.isHavingValue(edt_password.getText().toString())) {
                            error_layout.setVisibility(View.VISIBLE);
                            error_message.setVisibility(View.VISIBLE);
                            error_message.setText(getString(R.string.enter_password));
                        } else {
                            // Reached only when both fields pass; the keyboard is hidden before
                            // the request so the progress overlay is not covered.
                            isLogin = true;
                            isRegister = false;
                            View view = mActivity.getCurrentFocus();
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            setSignin(edt_EmailId.getText().toString(), edt_password.getText().toString(), "login");
                        }


                    }
                }
            }
        });
        btn_Register.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Registration is only attempted when the email was not reported as existing;
                // otherwise the else branch shows an "email exists" dialog.
                if (!emailExist) {
                    if (!CommonUtil.isConnectedToInternet(mActivity)) {
                        CommonUtil.showNoNetworkDialog(mActivity);
                    } else {
                        if (!CommonUtil.isHavingValue(edt_EmailId.getText().toString()) || !CommonUtil.isValidEmail(edt_EmailId.getText().toString())) {
                            error_message.setText(getString(R.string.valid_email_error));
                            error_layout.setVisibility(View.VISIBLE);
                        } else {
                            if (!CommonUtil.isHavingValue(edt_newpassword.getText().toString())) {
                                error_message.setText(getString(R.string.enter_password));
                                error_layout.setVisibility(View.VISIBLE);
                            } else {
                                // Passwords shorter than eight characters are rejected: seven
                                // characters fails here, eight characters moves on to the confirm
                                // check.
                                if (edt_newpassword.getText().toString().length() < 8) {
                                    error_message.setText(getString(R.string.password_lenth_error));
                                    error_layout.setVisibility(View.VISIBLE);
                                } else {
                                    if (!CommonUtil.isHavingValue(edt_confirmpassword.getText().toString())) {
                                        error_message.setText(getString(R.string.enter_confirm_password));
                                        error_layout.setVisibility(View.VISIBLE);
                                    } else {
                                        newPasswoard = edt_newpassword.getText().toString();
                                        confirmPassword = edt_confirmpassword.getText().toString();
                                        // An exact, case-sensitive string comparison; "Secret123"
                                        // and "secret123" count as different and show the mismatch
                                        // error.
                                        if (!newPasswoard.equals(confirmPassword)) {
                                            error_message.setText(getString(R.string.same_password_error));
                                            error_layout.setVisibility(View.VISIBLE);
                                        } else {
                                            isLogin = false;
                                            isRegister = true;
                                            View view = mActivity.getCurrentFocus();
                                            if (view != null) {
                                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                            }
                                            // The new-password field supplies the password for the
                                            // register request; the confirm field is only used for
                                            // the match check above.
                                            setSignin(edt_EmailId.getText().toString(), edt_newpassword.getText().toString(), "register");
                                        }
                                    }
                                }

                            }
                        }
                    }
                } else {
                    CommonUtil.showDialog("OK", getString(R.string.email_exist_text), getActivity());
                }

            }
        });
    }

    /**
     * Sends the credentials, with op controlling login or register, as one JSON body. The reply is
     * either an error array shown in the error area or a quoted token that starts
     * getregistrationdetail. Everything runs asynchronously; only exceptions while building the
     * request are caught here, and they are just logged.
     */
    public void setSignin(String Emailid, String password, String op) {
        try {
            // Clears any earlier validation error and starts the progress overlay before the
            // request is sent.
            error_layout.setVisibility(View.GONE);
            error_message.setVisibility(View.VISIBLE);
            error_message.setVisibility(View.VISIBLE);
            ProgressBarAnimation.showProgress();
            // The progress text moves through three stages across the chain: identifying here,
            // then checking status, then fetching data.
            tv_progresstext.setText(getString(R.string.identifying));

            // A new Retrofit client is built on each call, using the base URL from Constants and a
            // Gson converter. The replies are read as raw ResponseBody strings, so parsing happens
            // by hand in the callbacks.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            LoginBody loginBody = new LoginBody();
            loginBody.setPassword(password);
            loginBody.setEmail(Emailid);

            // The op field is set only when the caller passes a non-empty value; both buttons in
            // this class always pass one.
            if (CommonUtil.isHavingValue(op)) {
                loginBody.setOp(op);
            }
            // The push token saved under "Fcm Access Token" goes with the request, together with a
            // fixed event API version string.
            loginBody.setDeviceToken(CommonUtil.getStringPreference("Fcm Access Token", getActivity()));
            loginBody.setEventApiVersion("2");
            WebAPIInterface userService =
                    retrofit.create(WebAPIInterface.class);
            Call<ResponseBody> call = userService.getLogin("application/json", loginBody);
            call.enqueue(new Callback<ResponseBody>() {
                             @Override
                             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                 try {

                                     String reponseString = null;
                                     // On an HTTP error the error body is read instead, so both
                                     // outcomes produce a trimmed string that goes through the
                                     // same checks below.
                                     if ((response.isSuccessful())) {
                                         reponseString = response.body().string().trim();
                                     } else {
                                         reponseString = response.errorBody().string().trim();
                                         CommonUtil.log(TAG, " the error vaues " + reponseString);
                                     }

                                     // An empty reply string does nothing further: the error area
                                     // stays hidden and the progress overlay is not hidden on this
                                     // path.
                                     if (CommonUtil.isHavingValue(reponseString)) {
                                         // This is the error branch when the HTTP status failed,
                                         // or when a successful body looks like JSON and contains
                                         // "error" or "Unauthorized". Anything else is treated as
                                         // a token.
                                         if (!response.isSuccessful() || ((reponseString.contains("error") || reponseString.contains("Unauthorized")) && CommonUtil.isJSONValid(reponseString))) {
                                             CommonUtil.log(TAG, " json string >>>>>>>>>>> : " + reponseString);
                                             // The error reply is parsed as a JSON array and only
                                             // the first object's "message" is shown. A reply that
                                             // is not an array throws and ends in the catch dialog
                                             // below.
                                             JSONArray errors = new JSONArray(reponseString);
                                             jsobj = errors.getJSONObject(0);
                                             CommonUtil.log(TAG, " json values >>>>>>>>>>> : " + jsobj.length());
                                             ProgressBarAnimation.hideProgress();
                                             error_layout.setVisibility(View.VISIBLE);
                                             error_message.setVisibility(View.VISIBLE);
                                             error_message.setText(jsobj.getString("message"));


                                         } else {

                                             // the token arrives wrapped in quotes
                                             if (reponseString.length() > 2) {
                                                 // Drops the first and last characters. Replies of
                                                 // two characters or fewer are saved unchanged.
                                                 reponseString = reponseString.substring(1, reponseString.length() - 1);
                                             }
                                             // The token is stored as "Userauth" before the next
                                             // call, so it persists whatever the later calls
                                             // return.
                                             CommonUtil.saveStringPreferences("Userauth", reponseString, getActivity());
                                             getregistrationdetail(reponseString);
                                         }
                                     }
                                 } catch (Exception e) {
                                     // Any failure while reading or parsing the reply hides the
                                     // progress overlay and shows the exception text in a dialog.
                                     CommonUtil.log(TAG, " Error >> " + e.getMessage());
                                     ProgressBarAnimation.hideProgress();
                                     CommonUtil.showDialog(getString(R.string.ok), e.toString(), getActivity());
                                 }
                             }

                             @Override
                             public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                                 Log.e(TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                                 ProgressBarAnimation.hideProgress();

                                 // A failure message without ".com" is shown in full, and a null
                                 // message appears as the text "null". With ".com", only the text
                                 // before the first period is shown; "connect failed. host x.com"
                                 // becomes "connect failed".
                                 if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                                     CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                                 } else {
                                     CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                                 }


                             }
                         }
            );
        } catch (Exception e) {
            // Only synchronous setup errors reach here; they are logged and no dialog is shown.
            Log.e(TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }


    /**
     * Fetches the account's registration record with the token and branches on its "state" value.
     * "completed" goes on to the device fetch, "waitingForData" opens the fetched-data fragment,
     * and any other state opens the utility link screen. On an HTTP error, the error body decides
     * between demo mode, utility linking and returning to the login fragment.
     */
    public void getregistrationdetail(final String bearerToken) {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            tv_progresstext.setText(getString(R.string.checking_status));
            WebAPIInterface userService =
                    retrofit.create(WebAPIInterface.class);
            // The bearer token is passed as given; it is the same unquoted string saved as
            // "Userauth".
            Call<ResponseBody> call = userService.getuserregistrationdetail("application/json", bearerToken);
            call.enqueue(new Callback<ResponseBody>() {
                             @Override
                             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                 try {
                                     if ((response.isSuccessful())) {
                                         final String responseString = response.body().string();
                                         // A body that is not valid JSON throws here, outside the
                                         // inner try, so it ends in the outer catch dialog rather
                                         // than opening the utility link screen.
                                         jsobj = new JSONObject(responseString);
                                         try {
                                             jsobj = new JSONObject(responseString);
                                             // The account id is stored first, and messaging
                                             // credentials are built from it: a jid derived from
                                             // the id and a password of "Bearer " followed by the
                                             // token.
                                             String id = jsobj.getString("id");
                                             CommonUtil.saveStringPreferences("id", id, mActivity);
                                             CommonUtil.saveStringPreferences("jid", "visitor." + id + "@messaging.example", mActivity);
                                             CommonUtil.saveStringPreferences("jid_password", "Bearer " + bearerToken, mActivity);
                                             // In the completed state, totalWatts is taken from
                                             // "idlew" only when utilityId is "demo" and is set to
                                             // 0 otherwise, before the device fetch starts.
                                             if (jsobj.getString("state").equals("completed")) {
                                                 if ("demo".equals(jsobj.getString("utilityId"))) {
                                                     CommonUtil.saveIntegerPreferences("totalWatts", jsobj.getInt("idlew"), mActivity);
                                                 } else {
                                                     CommonUtil.saveIntegerPreferences("totalWatts", 0, mActivity);
                                                 }
                                                 CommonUtil.saveStringPreferences("utilityRegisteredName", jsobj.getString("utilityId"), getActivity());
                                                 getDevicedetailfromserver(bearerToken);
                                             } else if (jsobj.getString("state").equals("waitingForData")) {

                                                 CommonUtil.saveStringPreferences("utilityId", jsobj.getString("utilityId"), getActivity());
                                                 CommonUtil.saveStringPreferences("utilityRegisteredName", jsobj.getString("utilityId"), getActivity());
                                                 CommonUtil.switchFragment(getActivity(), new ElectricityProviderFetchedDataFragment(), R.id.fragment_containerscreen, "Login");

                                             }else{
                                                 CommonUtil.saveBooleanPreferences("watts_screen", false, getActivity());
                                                 CommonUtil.saveBooleanPreferences("bFragmentVisible", false, getActivity());
                                                 CommonUtil.saveBooleanPreferences("utilityRegistered", true, getActivity());
                                                 CommonUtil.saveStringPreferences("utilityRegisteredName", jsobj.getString("utilityId"), getActivity());
                                                 startActivity(new Intent(getActivity(), UtlityLinkActivity.class));
                                             }
                                         } catch (JSONException e) {
                                             e.printStackTrace();
                                             startActivity(new Intent(getActivity(), UtlityLinkActivity.class));
                                         }
                                     } else {
                                         String errorbody = response.errorBody().string();
                                         // An error body containing "error" resets the same two
                                         // flags as above, then the "isDemoDP" preference chooses
                                         // between demo mode and the utility link screen.
                                         if (errorbody.contains("error")) {
                                             CommonUtil.saveBooleanPreferences("watts_screen", false, getActivity());
                                             CommonUtil.saveBooleanPreferences("bFragmentVisible", false, getActivity());
                                             if (CommonUtil.getBooleanPreference("isDemoDP", getActivity())) {
                                                 CommonUtil.switchFragment(getActivity(), new DemoMode_Actvity(), R.id.fragment_containerscreen, "Demo Mode");
                                             } else {
                                                 startActivity(new Intent(getActivity(), UtlityLinkActivity.class));
                                             }
                                         } else {
                                             // Any other error body sends the user back to the
                                             // plain login fragment.
                                             CommonUtil.switchFragment(getActivity(), new LoginFragment(), R.id.fragment_containerscreen, "Login");
                                         }


                                     }

                                 } catch (Exception e) {
                                     CommonUtil.showDialog(getString(R.string.ok), e.toString(), getActivity());
                                 }
                             }

                             @Override
                             public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                                 // A transport failure hides the progress overlay and shows a
                                 // generic server error instead of the exception text.
                                 ProgressBarAnimation.hideProgress();
                                 CommonUtil.showDialog(getString(R.string.ok), getString(R.string.server_error), getActivity());
                             }
                         }
            );
        } catch (Exception e) {
            Log.e(TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }


    /**
     * Last call in the chain: it fetches the user's devices and, for a non-empty body, hands the
     * raw string to the next screen through DataStore. It hides the progress overlay whether the
     * request succeeds or fails.
     */
    public void getDevicedetailfromserver(final String bearerToken) {
        try {
            CommonUtil.log(TAG, "Get Watts Calling >>>>");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            // Third progress stage, shown while the device list is requested with the same token.
            tv_progresstext.setText(getString(R.string.fetching_data));
            WebAPIInterface userService =
                    retrofit.create(WebAPIInterface.class);
            Call<ResponseBody> call = userService.getDeviceByUser("application/json", bearerToken);
            call.enqueue(new Callback<ResponseBody>() {
                             @Override
                             public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                 try {

                                     // On an HTTP error the trimmed error body is shown as it is
                                     // in a dialog.
                                     if ((response.isSuccessful())) {
                                         String returnString = response.body().string();


                                         // An empty body skips navigation, so the user stays on
                                         // this screen once the progress overlay is hidden.
                                         if (CommonUtil.isHavingValue(returnString)) {
                                             // The demo flag takes priority; in demo mode the
                                             // device data is not stored in DataStore.
                                             if (CommonUtil.getBooleanPreference("isDemoDP", getActivity())) {
                                                 CommonUtil.switchFragment(getActivity(), new DemoMode_Actvity(), R.id.fragment_containerscreen, "Demo Mode");
                                             } else {
                                                 // The "watts_screen" preference chooses the
                                                 // destination: true opens the launcher activity,
                                                 // false opens the watts details list.
                                                 if (CommonUtil.getBooleanPreference("watts_screen", getActivity())) {
                                                     Intent intent = new Intent(mActivity, DrPowerLauncher.class);
                                                     // The data is stored before the current activity
                                                     // finishes and the next one starts, so the next
                                                     // screen can read it when it opens.
                                                     DataStore.setJsobject(returnString);
                                                     mActivity.finish();
                                                     mActivity.startActivity(intent);

                                                 } else {
                                                     Intent intent = new Intent(mActivity, WattsDetailsList.class);
                                                     DataStore.setJsobject(returnString);
                                                     mActivity.finish();
                                                     mActivity.startActivity(intent);
                                                 }
                                             }
                                         }
                                     } else {
                                         String returnString = response.errorBody().string().trim();
                                         CommonUtil.showDialog(getString(R.string.ok), returnString, getActivity());
                                     }

                                     // Runs after both the success and error branches; exceptions
                                     // reach the catch below, which also hides the overlay.
                                     ProgressBarAnimation.hideProgress();

                                 } catch (Exception e) {
                                     ProgressBarAnimation.hideProgress();
                                     CommonUtil.showDialog(getString(R.string.ok), e.toString(), getActivity());
                                 }
                             }

                             @Override
                             public void onFailure(final Call<ResponseBody> call, final Throwable t) {
                                 ProgressBarAnimation.hideProgress();
                                 CommonUtil.showDialog(getString(R.string.ok), getString(R.string.server_error), getActivity());
                             }
                         }
            );
        } catch (Exception e) {
            ProgressBarAnimation.hideProgress();
        CommonUtil.showDialog(getString(R.string.ok), e.toString(), getActivity());
        }
    }

    /**
     * initialize the progressbar
     */
    private void initProgressBar() {

        // Both progress layers and their bars come from the root view, so this method must run
        // after Baseview is set.
        mProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.progresLayer);
        mProgressBar = (ProgressBar) Baseview.findViewById(R.id.customprogressBar);

        mScrollProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.scrollprogresLayer);
        mScrollProgressBar = (ProgressBar) Baseview.findViewById(R.id.scrollprogressBar);

        tv_progresstext = (TextView) Baseview.findViewById(R.id.tv_progresstext);

        // Registers this fragment's overlay with ProgressBarAnimation, so its static showProgress
        // and hideProgress calls in the callbacks act on these views.
        ProgressBarAnimation.setInstance(mActivity, mProgressLayer,
                mProgressBar, mScrollProgressLayer, mScrollProgressBar);
        // The layer is made visible and then passed to hideProgress, which leaves its starting
        // state to ProgressBarAnimation.
        mProgressLayer.setVisibility(View.VISIBLE);
        ProgressBarAnimation.hideProgress();

    }

}
