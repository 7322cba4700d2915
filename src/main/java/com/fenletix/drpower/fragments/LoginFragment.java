/*
 * Runs the login screen, where the user either enters an email address or picks a social sign-in,
 * and then moves on to the next fragment. onCreate builds a Google sign-in client, and
 * onCreateView inflates the layout and calls init, which looks up the views and attaches their
 * listeners. A valid email is checked against the server by checkIfEmailExist: if it exists,
 * LoginFragment_Register opens with the email; otherwise an error is shown. Google sign-in runs
 * signIn, then onActivityResult, then handleGoogleConnection, which fetches an OAuth token off the
 * main thread and passes it to SocialConnection. Facebook results also return through
 * onActivityResult, and three reserved words typed in the email box switch the server base URLs or
 * open the admin login.
 */
package com.fenletix.drpower.fragments;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.util.SocialConnection;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The connection-failure callback from Google Play services only logs the error and shows a toast.
 */
public class LoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    EditText edtEmailId;
    private TextView txt_googlelogin, txt_facebooklogin, txt_healogin, adminLogin;
    /**
     * Passed to SocialConnection as the fragment that starts the Facebook flow, so its result
     * returns to this fragment's onActivityResult.
     */
    Fragment currentfragment;
    /**
     * Set in onCreate; every listener and network callback below reads it, so none of them may run
     * before onCreate.
     */
    private FragmentActivity mActivity = null;
    /**
     * Whether llcontent is currently shown; it starts false, so the first tap on txtvcontent fades
     * the content in.
     */
    boolean visible;
    private TextView txtvcontent;
    /**
     * These progress views stay null until initProgressBar looks them up from Baseview.
     */
    private RelativeLayout mProgressLayer = null, mScrollProgressLayer;
    private ProgressBar mScrollProgressBar = null;
    LinearLayout llcontent;
    private TextView error_txt;
    LinearLayout error_layout;
    private ProgressBar mProgressBar = null;
    private TextView tv_progresstext;
    ImageButton ib_RegisterScreen;
    private static final int RC_SIGN_IN = 9001; // Request code for the Google sign-in intent
    private static final String TAG = "LoginFragment";
    /**
     * Request code for the Google consent screen launched from UserRecoverableAuthException; an OK
     * result repeats the token fetch for userAccount.
     */
    private static final int RC_SIGN_IN_PERMISSION = 9002;

    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds the account from the last successful Google sign-in so the fetch can be retried after
     * the consent screen returns.
     */
    private Account userAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        currentfragment = this;

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // [START build_client]
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity).
                addApi(Auth.GOOGLE_SIGN_IN_API, gso).
                build();
        // SIGN_IN_MODE_OPTIONAL connects without forcing a sign-in; connecting here means the
        // client is ready before the Google button is tapped.
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        // [END build_client]
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        currentfragment = this;
        View rootView = inflater.inflate(R.layout.fragment_login,
                container, false);
        // Kept so initProgressBar can find the progress views later, including from network and
        // sign-in callbacks.
        Baseview = rootView;
        // The fragment arguments act as savedInstance in init: they may prefill "emailid", and a
        // bundle with "ProviderName" and "code" is forwarded to the register screen.
        init(rootView, getArguments());
        // replaceFonts walks the whole view tree from the root layout and applies the font to its
        // text views.
        FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
        fontChanger.replaceFonts((ViewGroup) rootView);
        return rootView;
    }

    /**
     * Null until onCreateView runs, which is why initProgressBar checks it before use.
     */
    View Baseview;

    private void init(final View view, final Bundle savedInstance) {
        edtEmailId = (EditText) view.findViewById(R.id.edtEmailId);
        txtvcontent = (TextView) view.findViewById(R.id.txtwhy);
        llcontent = (LinearLayout) view.findViewById(R.id.llcontent);
        txt_healogin = (TextView) view.findViewById(R.id.txt_hea_login);
        txt_facebooklogin = (TextView) view.findViewById(R.id.txt_facebooklogin);
        txt_googlelogin = (TextView) view.findViewById(R.id.txt_googlelogin);
        adminLogin = (TextView) view.findViewById(R.id.adminLogin);
        error_txt = (TextView) view.findViewById(R.id.error_txt);
        ib_RegisterScreen = (ImageButton) view.findViewById(R.id.ib_registerscreen);
        error_layout = (LinearLayout) view.findViewById(R.id.error_layout);

        if (savedInstance != null) {
            if (savedInstance.containsKey("emailid")) {
                edtEmailId.setText(savedInstance.getString("emailid"));
            }
        }

        if (CommonUtil.getBooleanPreference("isDemoDP", getActivity())) {
            adminLogin.setVisibility(View.GONE);
        } else {
            adminLogin.setVisibility(View.GONE);
        }


        error_txt.setTypeface(CommonUtil.getFont(getActivity(), 13));

        ImageView backBtn = (ImageView) view.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();

            }
        });

        ib_RegisterScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Drawing the system bar background and clearing the translucent flag are required
                // for setStatusBarColor below to have any effect.
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

                // Matching ignores case after trimming, so " DemoDP " also counts as the demo
                // keyword.
                String emailId = edtEmailId.getText().toString().trim();
                if (emailId.equalsIgnoreCase("demodp")) {
                    adminLogin.setVisibility(View.GONE);
                    CommonUtil.saveBooleanPreferences("isDemoDP", true, getActivity());
                    // These static URLs are read when later requests are built; checkIfEmailExist
                    // builds its Retrofit instance from Constants.BASE_URL on every call, so the
                    // next check goes to the sandbox server.
                    Constants.BASE_URL_WEB = Constants.BASE_URL_WEB_SANDBOX;
                    Constants.BASE_URL = Constants.BASE_URL_SANDBOX;
                    // Clears the keyword so it is not left in the box or sent as an email.
                    edtEmailId.setText("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // setStatusBarColor exists only from Lollipop on; the green bar marks demo
                        // mode and black marks live mode.
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.green_color));
                    }
                    CommonUtil.showDialog(getString(R.string.ok), getActivity().getString(R.string.exit_demo_mode_enter_livedp), getActivity());
                } else if (emailId.equalsIgnoreCase("livedp")) {
                    adminLogin.setVisibility(View.GONE);
                    edtEmailId.setText("");
                    CommonUtil.saveBooleanPreferences("isDemoDP", false, getActivity());
                    Constants.BASE_URL_WEB = Constants.BASE_URL_WEB_RYPL;
                    Constants.BASE_URL = Constants.BASE_URL_RYPL;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.black));
                    }
                } else if (emailId.equalsIgnoreCase("godmode")) {
                    edtEmailId.setText("");
                    CommonUtil.switchFragment(mActivity, new AdminLoginFragment(), R.id.fragment_containerscreen, "AdminLoginFragment");
                } else {
                    // Any other text must be non-empty and pass the email check; otherwise the
                    // error row is shown and no request is sent.
                    if (CommonUtil.isHavingValue(emailId) && CommonUtil.isValidEmail(emailId)) {

                        // The keyboard is hidden only when some view has focus.
                        if (!(mActivity.getCurrentFocus() == null)) {
                            InputMethodManager inputManager = (InputMethodManager) mActivity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(
                                    view.getWindowToken(), 0);
                        }
                        error_layout.setVisibility(View.GONE);
                        // savedInstance is forwarded so any provider data in the arguments reaches
                        // the register screen.
                        checkIfEmailExist(emailId, savedInstance);
                    } else {
                        error_layout.setVisibility(View.VISIBLE);
                        error_txt.setText(getString(R.string.valid_email_error));
                    }
                }

            }
        });

        txtvcontent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!visible) {
                    txtvcontent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
                    CommonUtil.fadeInAnimation(llcontent, mActivity);
                } else {
                    txtvcontent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    CommonUtil.fadeOutAnimationInvisible(llcontent, mActivity);
                }
                // Flipped after the animation starts, so the next tap runs the opposite branch.
                visible = !visible;
            }
        });

        edtEmailId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                // Only the keyboard's Done action triggers validation; unlike the button path, the
                // reserved keywords are not handled here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {


                    String emailId = edtEmailId.getText().toString().trim();
                    if (CommonUtil.isHavingValue(emailId) && CommonUtil.isValidEmail(emailId)) {

                        if (!(mActivity.getCurrentFocus() == null)) {
                            InputMethodManager inputManager = (InputMethodManager) mActivity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(
                                    view.getWindowToken(), 0);
                        }
                        checkIfEmailExist(emailId, savedInstance);
                    } else {

                        error_txt.setText(getString(R.string.valid_email_error));
                        error_layout.setVisibility(View.VISIBLE);

                    }
                }

                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling still runs.
                return false;
            }
        });
        txt_facebooklogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (CommonUtil.isConnectedToInternet(mActivity)) {
                    // The Facebook result comes back through the last branch of onActivityResult,
                    // which forwards it to SocialConnection.
                    SocialConnection.getInstance(mActivity).signInWithFacebook(currentfragment);
                } else {
                    CommonUtil.showNoNetworkDialog(mActivity);
                }
                // The adminLogin flag is cleared on every tap, even when there is no network.
                CommonUtil.saveBooleanPreferences("adminLogin", false, mActivity);
            }
        });

        txt_googlelogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (CommonUtil.isConnectedToInternet(mActivity)) {
                    signIn();

                } else {
                    CommonUtil.showNoNetworkDialog(mActivity);
                }
                CommonUtil.saveBooleanPreferences("adminLogin", false, mActivity);
            }
        });

        txt_healogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (CommonUtil.isConnectedToInternet(mActivity)) {
                    CommonUtil.switchFragment(mActivity, new HeaLoginFragment(), R.id.fragment_containerscreen, "HeaLoginFragment");
                } else {
                    CommonUtil.showNoNetworkDialog(mActivity);
                }
                CommonUtil.saveBooleanPreferences("adminLogin", false, mActivity);
            }
        });

        adminLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonUtil.switchFragment(mActivity, new AdminLoginFragment(), R.id.fragment_containerscreen, "AdminLoginFragment");
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the Google account picker started by signIn.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null) {
                if (result.isSuccess()) {
                    final GoogleSignInAccount account = result.getSignInAccount();
                    // When the result has no account, userAccount keeps whatever value it held
                    // before, and that value is still passed on.
                    if (account != null)
                        userAccount = account.getAccount();
                    handleGoogleConnection(userAccount);
                }
            }
        } else if (requestCode == RC_SIGN_IN_PERMISSION) {
            // Result of the consent screen; the token fetch is retried only when the user accepted
            // and an account is remembered.
            if (userAccount != null && resultCode == Activity.RESULT_OK)
                handleGoogleConnection(userAccount);
        } else {
            // Any other request code is treated as a SocialConnection result, such as Facebook's,
            // and cancelled results are ignored; the progress layer is shown before the result is
            // handed over.
            if (resultCode == Activity.RESULT_OK) {
                initProgressBar();
                ProgressBarAnimation.showProgress();
                SocialConnection.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void handleGoogleConnection(final Account account) {
        // GoogleAuthUtil.getToken blocks on network I/O, so it runs in doInBackground, and the
        // token is handled back on the main thread in onPostExecute.
        new AsyncTask<Void, Void, String>() {
            String access_token = null;
            // Requests an OAuth2 access token limited to the email scope.
            String scope = "oauth2:email";

            @Override
            protected String doInBackground(Void... params) {
                if (mGoogleApiClient != null) {
                    try {
                        access_token = GoogleAuthUtil.getToken(
                                mActivity,
                                account,
                                scope);

                    } catch (UserRecoverableAuthException e) {
                        CommonUtil.log("UserRecoverableAuthException", "UserRecoverableAuthException");
                        // Starts the consent screen, whose answer arrives with
                        // RC_SIGN_IN_PERMISSION; access_token stays null, so onPostExecute does
                        // nothing this round.
                        startActivityForResult(e.getIntent(),
                                RC_SIGN_IN_PERMISSION);
                    } catch (IOException e) {
                        CommonUtil.log("IOException", "IOException");
                    } catch (GoogleAuthException e) {
                        CommonUtil.log("GoogleAuthException", "GoogleAuthException");
                    } catch (Exception e) {
                        e.toString();
                        String errormsg = e.getMessage();
                        CommonUtil.log("Exception", "Exception======" + errormsg);
                        // Only this exact message about the missing accounts permission produces a
                        // toast; other exceptions are just logged.
                        if ("Missing android.permission.GET_ACCOUNTS".equals(errormsg)) {
                            CommonUtil.showToastMessage(mActivity, "Oops you just denied the permission");
                        }
                    }
                } else {
                    CommonUtil.showToastMessage(mActivity, "Failed to login account");
                }

                return access_token;
            }


            @Override
            protected void onPostExecute(String accesstoken) {
                // A null token after any caught exception ends the flow silently, with no progress
                // shown.
                if (access_token != null) {
                    initProgressBar();
                    ProgressBarAnimation.showProgress();
                    // The "google" label tells SocialConnection which provider issued the token.
                    SocialConnection.getInstance(mActivity).setSignin(access_token, "google");
                }

            }
        }.execute();
    }

    private void signIn() {
        // Signing out first clears the previously chosen account, so the intent shows the account
        // picker again instead of reusing the last choice.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        Intent googleloginintent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(googleloginintent, RC_SIGN_IN);
    }

    private void initProgressBar() {
        if (Baseview != null) {
            mProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.progresLayer);
            mProgressBar = (ProgressBar) Baseview.findViewById(R.id.customprogressBar);
            mScrollProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.scrollprogresLayer);
            mScrollProgressBar = (ProgressBar) Baseview.findViewById(R.id.scrollprogressBar);
            tv_progresstext = (TextView) Baseview.findViewById(R.id.tv_progresstext);

            // Registers these views with ProgressBarAnimation so its static showProgress and
            // hideProgress act on this screen; it must run before showProgress is called.
            ProgressBarAnimation.setInstance(mActivity, mProgressLayer, mProgressBar, mScrollProgressLayer, mScrollProgressBar);
            mProgressLayer.setVisibility(View.VISIBLE);
        }
    }

    public JSONObject jsonObject;

    private void checkIfEmailExist(final String emailId, final Bundle savedInstance) {
        // Marks this as a non-admin login before the request starts.
        CommonUtil.saveBooleanPreferences("adminLogin", false, mActivity);
        // Makes the progress layer visible while the request is in flight; each callback below
        // hides it.
        initProgressBar();
        // Built on every call so it picks up the current Constants.BASE_URL, which the demo and
        // live keywords can change.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        WebAPIInterface service = retrofit.create(WebAPIInterface.class);
        Call<ResponseBody> call = null;

        try {

            // The first argument is the content-type value; the request goes out only if building
            // it did not throw.
            call = service.checkIfEmailExist("application/json", emailId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (call != null) {


            // enqueue runs the request off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread, so they can update views.
            call.enqueue(new Callback<ResponseBody>() {


                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> rawResponse) {

                            try {

                                Fragment registerFragment = new LoginFragment_Register();
                                Bundle args = new Bundle();

                                // When the arguments carry both "ProviderName" and "code", that
                                // bundle is reused, so the register screen receives those values
                                // along with the email.
                                if (savedInstance != null) {
                                    if (savedInstance.containsKey("ProviderName") && savedInstance.containsKey("code")) {
                                        args = savedInstance;
                                    }
                                }

                                // Any 2xx response means the email exists; every other status is
                                // reported as not registered.
                                if (rawResponse.isSuccessful()) {
                                    args.putString("Emailid", emailId);
                                    // Always true in this branch, because it is reached only when
                                    // isSuccessful() returned true.
                                    args.putBoolean("EXISTS", rawResponse.isSuccessful());
                                    registerFragment.setArguments(args);
                                    ProgressBarAnimation.hideProgress();
                                    CommonUtil.switchFragment(mActivity, registerFragment, R.id.fragment_containerscreen, "LoginFragment_Register");
                                } else {
                                    error_layout.setVisibility(View.VISIBLE);
                                    error_txt.setText(getString(R.string.email_not_registered));
                                    ProgressBarAnimation.hideProgress();
                                }

                            } catch (Exception e) {
                                // Errors while building or switching fragments are only logged,
                                // and the progress layer is hidden so the screen is not left
                                // blocked.
                                CommonUtil.log(TAG, " Error >> " + e.getMessage());
                                ProgressBarAnimation.hideProgress();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                            CommonUtil.log(TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());

                            ProgressBarAnimation.hideProgress();
                            // A null message, or one without ".com", is shown in full; a null
                            // message appears as the text "null".
                            if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                                CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                            } else {
                                // Only the text before the first period is shown, so a message
                                // that names a server host is cut at the host's first dot.
                                CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                            }


                        }
                    }

            );
        }

    }

    @Override
    public void onConnectionFailed(final @NonNull ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        // Play services errors are shown only as this toast; sign-in is not retried here.
        Toast.makeText(mActivity, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }

}//LoginFragment
