/*
 * Starts login from an email address and also offers Google and social sign-in. Email entered
 * through the register button or the keyboard's Done key is validated, then checkIfEmailExist asks
 * the backend about it and opens LoginFragment_Register with the email and the lookup outcome.
 * Google sign-in goes from signIn through onActivityResult to handleGoogleConnection, which
 * fetches an OAuth token off the main thread and passes it to SocialConnection. Any other activity
 * result is forwarded to SocialConnection. initProgressBar must run before ProgressBarAnimation is
 * shown or hidden, because it registers this fragment's progress views with that shared helper.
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
import android.text.Html;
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
import android.widget.ScrollView;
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

public class UtilitySharedLoginFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "LoginFragment";
    /**
     * Request codes that onActivityResult uses to route results: RC_SIGN_IN for the sign-in
     * picker, RC_SIGN_IN_PERMISSION for the consent screen launched on
     * UserRecoverableAuthException; any other code goes to SocialConnection.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SIGN_IN_PERMISSION = 9002;
    /**
     * Whether llcontent is expanded; starts false, so the first tap on txtvcontent expands it, and
     * each tap flips it.
     */
    boolean visible;
    EditText edtEmailId;
    ImageView back;
    TextView error;
    LinearLayout llcontent;
    /**
     * Root view kept so initProgressBar can find the progress views after onCreateView; while it
     * is null, initProgressBar registers nothing.
     */
    View Baseview;
    /**
     * Handed to SocialConnection from inside an anonymous listener, where this would refer to the
     * listener rather than the fragment.
     */
    Fragment currentfragment;
    public JSONObject jsonObject;
    private GoogleApiClient mGoogleApiClient;
    ImageButton ib_RegisterScreen;
    private TextView txt_facebooklogin;
    private TextView txt_googlelogin;
    private TextView registerviaPge;
    private TextView txtvcontent;
    private FragmentActivity mActivity = null;
    private RelativeLayout mProgressLayer = null;
    private ProgressBar mScrollProgressBar = null;
    private ProgressBar mProgressBar = null;
    private ScrollView scrollView;
    private TextView tv_progresstext;
    private RelativeLayout mScrollProgressLayer;
    /**
     * Account from the last successful sign-in, kept so the token fetch can be retried once the
     * consent screen returns.
     */
    private Account userAccount;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        currentfragment = this;
        // Asks for an ID token for the web client id plus the email, using the default sign-in
        // scopes.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Optional sign-in mode lets the client connect even when no account is signed in yet.
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentfragment = this;
        View baseView = inflater.inflate(R.layout.utilityshared_login_fragment, container, false);
        Baseview = baseView;
        // Arguments are passed through so a prefilled email and any provider values reach the
        // listeners and later checkIfEmailExist.
        init(baseView, getArguments());
        // Runs after init so the font replacement covers every view in the inflated tree.
        new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) baseView);
        return baseView;
    }

    private void init(View view, final Bundle arguments) {
        edtEmailId = (EditText) view.findViewById(R.id.edtEmailId);
        txtvcontent = (TextView) view.findViewById(R.id.txtwhy);
        error = (TextView) view.findViewById(R.id.error);
        llcontent = (LinearLayout) view.findViewById(R.id.llcontent);
        back = (ImageView) view.findViewById(R.id.backBtn);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        txt_facebooklogin = (TextView) view.findViewById(R.id.txt_facebooklogin);
        txt_googlelogin = (TextView) view.findViewById(R.id.txt_googlelogin);
        registerviaPge = (TextView) view.findViewById(R.id.registerviaPge);
        ib_RegisterScreen = (ImageButton) view.findViewById(R.id.ib_registerscreen);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        if (arguments != null && arguments.containsKey("emailid")) {
            edtEmailId.setText(arguments.getString("emailid"));
        }
        registerviaPge.setText(Html.fromHtml("I'd like to <u>register via PG&E</u>"));
        registerviaPge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.switchFragment(mActivity, new PgeUtilityConfirmationFragment(), R.id.fragment_containerscreen, "pgeUtlityFragment");
            }
        });
        ib_RegisterScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Flags are set before the branches so that setStatusBarColor in the keyword
                // branches takes effect; setting a status bar color requires drawing system bar
                // backgrounds and a non-translucent status bar.
                Window window = getActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                String email = edtEmailId.getText().toString().trim();
                // Special keywords switch the app between the sandbox and live backends
                if (email.equalsIgnoreCase("demodp")) {
                    // Base URLs are static fields that checkIfEmailExist reads each time it builds
                    // Retrofit, so every lookup after this goes to the sandbox; the preference
                    // keeps the flag across launches. The field is cleared so the keyword is not
                    // left in it.
                    CommonUtil.saveBooleanPreferences("isDemoDP", true, getActivity());
                    Constants.BASE_URL_WEB = Constants.BASE_URL_WEB_SANDBOX;
                    Constants.BASE_URL = Constants.BASE_URL_SANDBOX;
                    edtEmailId.setText("");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.green_color));
                    }

                    CommonUtil.showDialog(getString(R.string.ok), getActivity().getString(R.string.exit_demo_mode_enter_livedp), getActivity());
                } else if (email.equalsIgnoreCase("livedp")) {
                    edtEmailId.setText("");
                    CommonUtil.saveBooleanPreferences("isDemoDP", false, getActivity());
                    Constants.BASE_URL_WEB = Constants.BASE_URL_WEB_RYPL;
                    Constants.BASE_URL = Constants.BASE_URL_RYPL;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.black));
                    }
                } else if (CommonUtil.isHavingValue(email) && CommonUtil.isValidEmail(email)) {
                    if (mActivity.getCurrentFocus() != null) {
                        // view here is the root passed to init, not the clicked button, so the
                        // keyboard is hidden using the root's window token.
                        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    checkIfEmailExist(email, arguments);
                } else {
                    error.setVisibility(View.VISIBLE);
                    error.setText(getString(R.string.valid_email_error));
                }
            }
        });
        txtvcontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!visible) {
                    txtvcontent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
                    CommonUtil.expandWithScroll(llcontent, scrollView);
                } else {
                    txtvcontent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    CommonUtil.collapse(llcontent);
                }
                visible = !visible;
            }
        });

        // Done runs the same validation as the register button but without the keyword check, so
        // the demo/live switch is only recognised through the button. Returning false leaves the
        // event to the default editor handling.
        edtEmailId.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    String email = edtEmailId.getText().toString().trim();
                    if (CommonUtil.isHavingValue(email) && CommonUtil.isValidEmail(email)) {
                        if (mActivity.getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        checkIfEmailExist(email, arguments);
                    } else {
                        error.setVisibility(View.VISIBLE);
                        error.setText(getString(R.string.valid_email_error));
                    }
                }
                return false;
            }
        });

        txt_facebooklogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity before starting a sign-in flow; when offline, a no-network
                // dialog is shown instead.
                if (CommonUtil.isConnectedToInternet(mActivity)) {
                    SocialConnection.getInstance(mActivity).signInWithFacebook(currentfragment);
                } else CommonUtil.showNoNetworkDialog(mActivity);
            }
        });

        txt_googlelogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CommonUtil.isConnectedToInternet(mActivity))
                    signIn();
                else CommonUtil.showNoNetworkDialog(mActivity);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the result is missing or unsuccessful, nothing happens. If the result carries no
        // account, userAccount keeps its earlier value, possibly null, and handleGoogleConnection
        // still runs with it.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    this.userAccount = acct.getAccount();
                }
                handleGoogleConnection(userAccount);
            }
        } else if (requestCode == RC_SIGN_IN_PERMISSION) {
            // Retries the token fetch only if the user accepted the consent screen and an account
            // from an earlier sign-in is known.
            if (userAccount != null && resultCode == Activity.RESULT_OK)
                handleGoogleConnection(userAccount);
        } else {
            // Cancelled or failed results from other flows are ignored; on success the progress
            // overlay is registered and shown before the result is forwarded.
            if (resultCode == Activity.RESULT_OK) {
                initProgressBar();
                ProgressBarAnimation.showProgress();
                SocialConnection.getInstance(mActivity).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Runs GoogleAuthUtil.getToken in an AsyncTask because that call blocks on the network. On any
     * exception access_token stays null, so onPostExecute does nothing. On
     * UserRecoverableAuthException, the consent screen is launched with RC_SIGN_IN_PERMISSION, and
     * onActivityResult calls this method again with the stored account.
     */
    public void handleGoogleConnection(final Account acct) {

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            // Scope string in the oauth2: prefix form that getToken expects, asking only for the
            // email scope.
            String scope = "oauth2:email";
            String access_token = null;

            @Override
            protected String doInBackground(Void... voids) {

                if (mGoogleApiClient != null) {
                    try {
                        access_token = GoogleAuthUtil.getToken(mActivity, acct, scope);
                    } catch (UserRecoverableAuthException e) {
                        CommonUtil.log("UserRecoverableAuthException", "UserRecoverableAuthException");
                        startActivityForResult(e.getIntent(), RC_SIGN_IN_PERMISSION);
                    } catch (IOException e) {
                        CommonUtil.log("IOException", "IOException");
                    } catch (GoogleAuthException e) {
                        CommonUtil.log("GoogleAuthException", "GoogleAuthException");
                    } catch (Exception e) {
                        e.toString();
                        String message = e.getMessage();
                        CommonUtil.log("Exception", "Exception======" + message);
                        // A message naming the missing accounts permission gets a toast saying the
                        // permission was denied; other messages are only logged.
                        if ("Missing android.permission.GET_ACCOUNTS".equals(message)) {
                            CommonUtil.showToastMessage(mActivity, "Oops you just denied the permission");
                        }
                    }
                } else {
                    CommonUtil.showToastMessage(mActivity, "Failed to login account");
                }
                return access_token;
            }

            @Override
            protected void onPostExecute(final String access_token) {
                // Runs on the main thread; with a token, the progress overlay is shown and the
                // token is passed to SocialConnection with the provider name "google".
                if (access_token != null) {
                    initProgressBar();
                    ProgressBarAnimation.showProgress();
                    SocialConnection.getInstance(mActivity).setSignin(access_token, "google");
                }
            }
        };
        task.execute();
    }

    private void signIn() {
        // Signing out first clears the remembered account, so the sign-in intent shows the account
        // chooser each time instead of reusing the last choice.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    /**
     * Looks the progress views up again on each call and hands them to ProgressBarAnimation, which
     * then uses them in showProgress and hideProgress. The outer layer is made visible here
     * directly.
     */
    private void initProgressBar() {
        if (Baseview != null) {
            mProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.progresLayer);
            mProgressBar = (ProgressBar) Baseview.findViewById(R.id.customprogressBar);
            mScrollProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.scrollprogresLayer);
            mScrollProgressBar = (ProgressBar) Baseview.findViewById(R.id.scrollprogressBar);
            tv_progresstext = (TextView) Baseview.findViewById(R.id.tv_progresstext);
            ProgressBarAnimation.setInstance(mActivity, mProgressLayer, mProgressBar, mScrollProgressLayer, mScrollProgressBar);
            mProgressLayer.setVisibility(View.VISIBLE);
        }
    }

    private void checkIfEmailExist(final String email, final Bundle arguments) {

        // The progress layer becomes visible through initProgressBar; both callbacks below hide it
        // with hideProgress.
        initProgressBar();
        // Retrofit is built on each lookup from the current Constants.BASE_URL, so a demo/live
        // switch applies to the next request without a restart.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WebAPIInterface wapii = retrofit.create(WebAPIInterface.class);
        // If creating the call throws, call stays null and no request is sent.
        Call<ResponseBody> call = null;
        try {
            call = wapii.checkIfEmailExist("application/json", email);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (call != null)
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        Fragment fragment = new LoginFragment_Register();
                        Bundle bundle = new Bundle();
                        // The caller's arguments are reused only when they hold both ProviderName
                        // and code, so those provider values travel on to LoginFragment_Register;
                        // otherwise a fresh bundle is used. Either way Emailid and EXISTS are
                        // added to it.
                        bundle = arguments != null && arguments.containsKey("ProviderName") && arguments.containsKey("code") ? arguments : bundle;
                        bundle.putString("Emailid", email);
                        bundle.putBoolean("EXISTS", response.isSuccessful());
                        fragment.setArguments(bundle);
                        // Progress is hidden before the fragment switch; the catch below also
                        // hides it if building or switching fails.
                        ProgressBarAnimation.hideProgress();
                        CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "LoginFragment_Register");
                    } catch (Exception e) {
                        CommonUtil.log(TAG, " Error >> " + e.getMessage());
                        ProgressBarAnimation.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    CommonUtil.log(TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                    ProgressBarAnimation.hideProgress();
                    // A message containing ".com" is cut at its first period and only the text
                    // before it is shown; other messages are shown whole.
                    if (t.getMessage() == null || !t.getMessage().contains(".com")) {
                        CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    } else {
                        CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
                    }
                }
            });
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed:" + connectionResult);
        Toast.makeText(mActivity, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }
}
