/*
 * Presents an admin sign-in form (username, password, UID) and logs the admin in through a chain
 * of asynchronous Retrofit calls that ends by opening the next screen. A login click checks the
 * network and the fields, then performAdminLogin gets an OAuth token. performGetIdelLoadDetailCall
 * fetches watts for the UID and stores the token and UID in preferences. getRegistrationDetail
 * reads that stored UID to check the registration state, and getDevicedetailfromserver hands the
 * device data to the next activity. Each call starts the next one only from its success branch, so
 * they run strictly in order. All of them drive the shared ProgressBarAnimation overlay and report
 * errors through errorLayout or dialogs.
 */
package com.fenletix.drpower.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login Fragment User can login to the portal using UserName, Password and UID
 */

public class AdminLoginFragment extends Fragment {

    /**
     * Input fields read when Login is clicked; uid is read again after the token call succeeds, so
     * its current text at that moment is what gets sent.
     */
    EditText username, password, uid;
    TextView errorMessage, heading;
    Button loginBtn, back;
    /**
     * Host activity captured in onCreateView and used as the context for preferences, dialogs and
     * navigation inside the network callbacks.
     */
    FragmentActivity mActivity;
    TextView tv_progresstext;
    View view;
    LinearLayout errorLayout;
    /**
     * Progress views found in initProgressBar and registered with ProgressBarAnimation, whose
     * static show and hide calls then act on this fragment's layout.
     */
    private RelativeLayout mProgressLayer = null;
    private ProgressBar mProgressBar = null;
    private RelativeLayout mScrollProgressLayer = null;
    private ProgressBar mScrollProgressBar = null;
    /**
     * Holds the parsed registration-detail response from getRegistrationDetail.
     */
    private JSONObject jsobj;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_login, null);
        // mActivity must be set before initProgressBar runs below, because that method passes it
        // to ProgressBarAnimation.setInstance.
        mActivity = getActivity();
        username = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);
        uid = (EditText) view.findViewById(R.id.uid);
        tv_progresstext = (TextView) view.findViewById(R.id.tv_progresstext);

        errorMessage = (TextView) view.findViewById(R.id.error_message);
        heading = (TextView) view.findViewById(R.id.heading);
        loginBtn = (Button) view.findViewById(R.id.loginBtn);
        errorLayout = (LinearLayout) view.findViewById(R.id.error_layout);
        initProgressBar();
        back = (Button) view.findViewById(R.id.ib_BackIcon);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back button delegates to the activity's own back handling.
                mActivity.onBackPressed();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before any field. The fields are then tested in order,
                // and only the first empty one is reported; for example, an empty username and an
                // empty password show only the username message.
                if (!CommonUtil.isConnectedToInternet(mActivity)) {

                    CommonUtil.showNoNetworkDialog(mActivity);
                } else {
                    if (!CommonUtil.isHavingValue(username.getText().toString())) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorMessage.setText(getString(R.string.please_enter_a_username));

                    } else if (!CommonUtil.isHavingValue(password.getText().toString())) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorMessage.setText(getString(R.string.enter_password));

                    } else if (!CommonUtil.isHavingValue(uid.getText().toString())) {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorMessage.setText(getString(R.string.please_enter_a_uid));

                    } else {

                        // Reached only when all three fields pass CommonUtil.isHavingValue.
                        performAdminLogin();

                    }

                }

            }
        });
        heading.setTypeface(CommonUtil.getFont(getActivity(), 13));
        return view;
    }


    private void performAdminLogin() {

        // The overlay shown here stays up across the whole call chain; it is hidden only on an
        // error path or when the final device call finishes.
        ProgressBarAnimation.showProgress();
        tv_progresstext.setText(getString(R.string.identifying));
        // Token request goes to BASE_URL_WEB, while the later data calls use BASE_URL, and the
        // Gson converter is attached to each Retrofit instance.
        Retrofit retrofitWeb = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL_WEB)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Map<String, String> qMap = new HashMap<>();
        String mUname = username.getText().toString();
        String mPwd = password.getText().toString();
        // The username is sent as both username and client_id, and the password as both password
        // and client_secret, together with a password grant type and read scope.
        qMap.put("username", mUname);
        qMap.put("client_id", mUname);
        qMap.put("password", mPwd);
        qMap.put("client_secret", mPwd);
        qMap.put("grant_type", "password");
        qMap.put("scope", "read");
        retrofitWeb.create(WebAPIInterface.class).getOauthToken(qMap)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {

                            String accessToken;
                            // On success the body must be JSON with an access_token; getString
                            // throws JSONException if it is missing, which lands in the catch and
                            // shows server_error.
                            if (response.isSuccessful()) {

                                String responseBody = response.body().string().trim();
                                JSONObject jobj = new JSONObject(responseBody);
                                accessToken = jobj.getString("access_token");
                                performGetIdelLoadDetailCall(accessToken, uid.getText().toString());
                            } else {
                                // Non-2xx responses are expected to carry a JSON
                                // error_description. The text "Bad client credentials" is replaced
                                // by the localized invalid-credentials message, and any other
                                // description is shown as sent. A body that is not JSON goes to
                                // the catch.
                                String errorBody = response.errorBody().string().trim();
                                CommonUtil.log(GraphRequest.TAG, " the error vaues " + errorBody);
                                errorLayout.setVisibility(View.VISIBLE);
                                String error_description = (new JSONObject(errorBody).getString("error_description"));
                                if ("Bad client credentials".equals(error_description.trim())) {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorMessage.setText(getString(R.string.invalid_username_password_error));
                                } else {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorMessage.setText(error_description);
                                }
                                ProgressBarAnimation.hideProgress();
                            }
                        } catch (Exception e) {
                            CommonUtil.log(GraphRequest.TAG, " Error >> " + e.getMessage());
                            errorLayout.setVisibility(View.VISIBLE);
                            errorMessage.setText(R.string.server_error);
                            ProgressBarAnimation.hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport failure, with no HTTP response at all.
                        Log.e(GraphRequest.TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                        ProgressBarAnimation.hideProgress();
                        // A null message gives a generic dialog, and a message without ".com" is
                        // shown whole. Otherwise the message is cut at its first dot; for example,
                        // Unable to resolve host "api.server.com" becomes Unable to resolve host
                        // "api.
                        if (t.getMessage() == null) {
                            CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
                        } else if (!t.getMessage().contains(".com")) {
                            CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                        } else {
                            CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                        }

                    }
                });
    }

    /**
     * Second step: sends the token and UID to fetch the watts figure, then on success persists the
     * login values and continues to getRegistrationDetail.
     */
    private void performGetIdelLoadDetailCall(final String accessToken, final String iUid) {

        try {

            Log.d(GraphRequest.TAG, "Get Watts Calling >>>>");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofit.create(WebAPIInterface.class).getWattsByUserUid(accessToken, iUid)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                if (response.isSuccessful()) {

                                    // The trimmed body is parsed as a plain integer; for example,
                                    // "150" gives 150. A non-numeric body makes parseInt throw,
                                    // and the catch shows server_error.
                                    String result = response.body().string().trim();
                                    if (CommonUtil.isHavingValue(result)) {
                                        int watts = Integer.parseInt(result);

                                        Log.d(GraphRequest.TAG, "Getting Watts " + watts);

                                        // These saves must happen before getRegistrationDetail,
                                        // which reads "Uid" back from preferences instead of
                                        // taking it as an argument.
                                        CommonUtil.saveIntegerPreferences("totalWatts", watts, mActivity);
                                        CommonUtil.saveStringPreferences("Uid",iUid, mActivity);
                                        CommonUtil.saveStringPreferences("admin_acsess_token", accessToken, mActivity);
                                        CommonUtil.saveBooleanPreferences("PowerhoglistDemo", true, mActivity);
                                        getRegistrationDetail(accessToken);


                                    } else {

                                        Log.d(GraphRequest.TAG, "result Null " + result);
                                        errorLayout.setVisibility(View.VISIBLE);
                                        errorMessage.setText(R.string.server_error);
                                        ProgressBarAnimation.hideProgress();
                                    }

                                } else if (response.code() == 401) {
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorMessage.setText(getString(R.string.invalid_uid));
                                    ProgressBarAnimation.hideProgress();

                                } else if (response.code() == 404) {
                                    // A 404 body is expected to be a JSON array, and only the
                                    // first element's "message" is shown. An empty array hides the
                                    // progress with no message set.
                                    String errorBody = response.errorBody().string().trim();
                                    JSONArray jsonArray = new JSONArray(errorBody);
                                    if (jsonArray.length() > 0) {
                                        JSONObject jobj = jsonArray.getJSONObject(0);
                                        String errorMsg = jobj.getString("message");
                                        errorLayout.setVisibility(View.VISIBLE);
                                        errorMessage.setText(errorMsg);
                                    }


                                    ProgressBarAnimation.hideProgress();
                                } else {
                                    // Any other status shows the raw error body text.
                                    ProgressBarAnimation.hideProgress();
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorMessage.setText(response.errorBody().string());


                                }
                            } catch (Exception e) {

                                Log.d(GraphRequest.TAG, " Error >> " + e.getMessage());
                                errorLayout.setVisibility(View.VISIBLE);
                                errorMessage.setText(R.string.server_error);
                                ProgressBarAnimation.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            Log.d(GraphRequest.TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                            ProgressBarAnimation.hideProgress();
                            CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);

                        }
                    });
        } catch (Exception e) {
            // Covers only building and enqueuing the call; failures here are logged and nothing is
            // shown to the user.
            Log.e(GraphRequest.TAG, "setSignin: " + e.getLocalizedMessage());

        }
    }

    /**
     * Third step: fetches the registration record for the stored UID and decides where the login
     * goes next.
     */
    private void getRegistrationDetail(final String accesstoken) {
        try {

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            tv_progresstext.setText(getString(R.string.checking_status));
            retrofit.create(WebAPIInterface.class).getuserregistrationdetailByUid("application/json", accesstoken, CommonUtil.getStringPreference("Uid", getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {

                            String results = response.body().string();
                            jsobj = new JSONObject(results);
                            try {
                                jsobj = new JSONObject(results);
                                String id = jsobj.getString("id");
                                CommonUtil.saveStringPreferences("id", id, mActivity);
                                String jid = "visitor." + id + "@messaging.example";
                                CommonUtil.saveStringPreferences("jid", jid, mActivity);
                                String jidPassword = "Bearer " + accesstoken;
                                CommonUtil.saveStringPreferences("jid_password", jidPassword, mActivity);
                                // Only the state "completed" continues the chain; any other state
                                // string is itself shown as the error message.
                                if (jsobj.getString("state").equals("completed")) {

                                    // For utilityId "demo", totalWatts is overwritten with the
                                    // record's idlew. For any other utility it is set to 0,
                                    // replacing the value saved in the previous step.
                                    if (("demo").equals(jsobj.getString("utilityId"))) {
                                        CommonUtil.saveIntegerPreferences("totalWatts", jsobj.getInt("idlew"), mActivity);
                                    } else {
                                        CommonUtil.saveIntegerPreferences("totalWatts", 0, mActivity);
                                    }
                                    CommonUtil.saveStringPreferences("utilityRegisteredName", jsobj.getString("utilityId"), getActivity());
                                    // The adminLogin flag and the utility name are saved before
                                    // the device fetch.
                                    CommonUtil.saveBooleanPreferences("adminLogin", true, getActivity());
                                    getDevicedetailfromserver(accesstoken);
                                } else {
                                    ProgressBarAnimation.hideProgress();
                                    errorLayout.setVisibility(View.VISIBLE);
                                    errorMessage.setText(jsobj.getString("state"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                startActivity(new Intent(getActivity(), UtlityLinkActivity.class));

                            }
                        } else {
                            // A non-success body containing "error" clears the watts_screen and
                            // bFragmentVisible flags, then opens demo mode or the utility link
                            // screen depending on isDemoDP. Any other body returns to
                            // LoginFragment.
                            String errorbody = response.errorBody().string();
                            if (errorbody.contains("error")) {
                                // Setting watts_screen to false here is what would send a later
                                // device fetch to WattsDetailsList.
                                CommonUtil.saveBooleanPreferences("watts_screen", false, getActivity());
                                CommonUtil.saveBooleanPreferences("bFragmentVisible", false, getActivity());
                                if (CommonUtil.getBooleanPreference("isDemoDP", getActivity())) {
                                    CommonUtil.switchFragment(getActivity(), new DemoMode_Actvity(), R.id.fragment_containerscreen, "Demo Mode");
                                } else
                                    startActivity(new Intent(getActivity(), UtlityLinkActivity.class));

                            } else {

                                CommonUtil.switchFragment(getActivity(), new LoginFragment(), R.id.fragment_containerscreen, "Login");

                            }

                        }
                    } catch (Exception e) {
                        // Exceptions from reading the body or switching screens are shown as a
                        // dialog with the exception text.
                        CommonUtil.showDialog(getString(R.string.ok), e.toString(), getActivity());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // On transport failure only the overlay is hidden; no message is shown.
                    ProgressBarAnimation.hideProgress();

                }
            });


        } catch (Exception e) {

            Log.e(GraphRequest.TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }

    /**
     * Final step: fetches the device data for the stored UID and replaces the host activity with
     * the screen chosen by the watts_screen flag.
     */
    public void getDevicedetailfromserver(final String accessToken) {
        try {
            CommonUtil.log(GraphRequest.TAG, "Get Watts Calling >>>>");
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            tv_progresstext.setText(getString(R.string.fetching_data));
            retrofit.create(WebAPIInterface.class).getDeviceByUserUid("application/json", accessToken, CommonUtil.getStringPreference("Uid", getActivity())).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {


                    try {
                        if (response.isSuccessful()) {

                            String result = response.body().string();
                            if (CommonUtil.isHavingValue(result)) {
                                // When watts_screen reads false, WattsDetailsList opens; when it
                                // reads true, DrPowerLauncher opens.
                                boolean powerHogList = CommonUtil.getBooleanPreference("watts_screen", getActivity());
                                if (!powerHogList) {
                                    Intent intent = new Intent(mActivity, WattsDetailsList.class);
                                    // The raw response string is placed in DataStore before the
                                    // new activity starts, so the receiving screen can read it.
                                    // The host is then finished so back navigation does not return
                                    // to the login form.
                                    DataStore.setJsobject(result);
                                    mActivity.finish();
                                    mActivity.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(mActivity, DrPowerLauncher.class);
                                    DataStore.setJsobject(result);
                                    mActivity.finish();
                                    mActivity.startActivity(intent);
                                }
                            }

                        } else {


                            // A non-success status shows the trimmed error body in a dialog.
                            String errorbody = response.errorBody().string().trim();

                            CommonUtil.showDialog(getString(R.string.ok), errorbody, getActivity());

                        }
                        // Runs after both branches, including a successful but empty body, which
                        // hides the overlay without navigating or showing anything.
                        ProgressBarAnimation.hideProgress();


                    } catch (Exception e) {
                        ProgressBarAnimation.hideProgress();
                        CommonUtil.showDialog(getString(R.string.ok), e.toString(), getActivity());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failure shows the generic server_error dialog.
                    ProgressBarAnimation.hideProgress();
                    CommonUtil.showDialog(getString(R.string.ok), getString(R.string.server_error), getActivity());

                }
            });

        } catch (Exception e) {
            // Covers only building and enqueuing the request.
            ProgressBarAnimation.hideProgress();
            CommonUtil.showDialog(getString(R.string.ok), e.toString(), getActivity());
        }

    }

    /**
     * Needs view and mActivity to be assigned first, because it looks up views in the inflated
     * layout and passes the activity to ProgressBarAnimation.
     */
    private void initProgressBar() {

        mProgressLayer = (RelativeLayout) view.findViewById(R.id.progresLayer);
        mProgressBar = (ProgressBar) view.findViewById(R.id.customprogressBar);
        mScrollProgressLayer = (RelativeLayout) view.findViewById(R.id.scrollprogresLayer);
        mScrollProgressBar = (ProgressBar) view.findViewById(R.id.scrollprogressBar);
        // Re-finds the same view already assigned in onCreateView, so the field keeps pointing to
        // that progress label.
        tv_progresstext = (TextView) view.findViewById(R.id.tv_progresstext);

        // After registration, every later ProgressBarAnimation.showProgress or hideProgress call
        // in this fragment targets these layers.
        ProgressBarAnimation.setInstance(mActivity, mProgressLayer, mProgressBar, mScrollProgressLayer, mScrollProgressBar);
        // The layer is made visible and then hideProgress is called at once, so the overlay starts
        // in whatever hidden state hideProgress sets until the login click shows it.
        mProgressLayer.setVisibility(View.VISIBLE);
        ProgressBarAnimation.hideProgress();
    }
}
