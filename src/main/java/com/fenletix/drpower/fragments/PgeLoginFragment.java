/*
 * Collects a username, password and email, checks them, and registers the account over the network
 * once the user has been through the agreement screen. On the first valid Connect, the arguments
 * bundle is built and PgeAgreeFragment is opened with this fragment as its target. When that
 * fragment reports RESULT_OK, onActivityResult shows its message and sets aggreFragmentShown, so
 * the next Connect calls performLogin directly. performLogin posts the bundle's values with
 * Retrofit, then either stores the utility id and username and moves on to the fetched-data
 * screen, or shows an error chosen from the status code and the JSON error body.
 */
package com.fenletix.drpower.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PgeLoginFragment extends Fragment{

    View view;
    EditText userName,password,email;
    TextView helpBtn;
    Button connectBtn;
    TextView error_txt;
    ImageView eyesBtn;
    /**
     * False until the agreement screen returns RESULT_OK. It decides whether Connect opens the
     * agreement or goes straight to performLogin, and it is never reset to false.
     */
    private boolean aggreFragmentShown;
    /**
     * Rebuilt on every valid Connect click. performLogin reads its fields and the success path
     * passes it on, so it must be set before performLogin runs; the only call to performLogin
     * comes after that assignment.
     */
    private Bundle bundle;
    private static final int REQUEST_CODE = 100;
    /**
     * True while the password is masked; each tap on the eye button flips it.
     */
    boolean iseyesBtnClick =true;
    ImageView backBtn;

    FragmentActivity mActivity;

    ProgressBar mProgressBar;
    RelativeLayout mProgressLayer;
    TextView tv_progresstext;

    ProgressBar mScrollProgressBar;
    RelativeLayout mScrollProgressLayer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept in a field, so inflation and listener wiring happen once per
        // fragment instance, and a later onCreateView (for example after returning from the back
        // stack) reuses the same widgets with their typed text.
        if (view == null){
            view = inflater.inflate(R.layout.pge_login_layout,null);
            mActivity = getActivity();
            userName = (EditText) view.findViewById(R.id.userName);
            password = (EditText) view.findViewById(R.id.password);
            email = (EditText) view.findViewById(R.id.email);
            backBtn = (ImageView) view.findViewById(R.id.backBtn);
            connectBtn = (Button) view.findViewById(R.id.connectBtn);
            helpBtn = (TextView) view.findViewById(R.id.helpBtn);
            error_txt = (TextView)  view.findViewById(R.id.error_txt);
            error_txt.setTypeface(CommonUtil.getFont(getActivity(),15));

            eyesBtn = (ImageView) view.findViewById(R.id.eyesBtn);

            eyesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When masked, the input type becomes plain text so the characters show; the
                    // other branch restores the password variation and the first icon.
                    if (iseyesBtnClick){
                        iseyesBtnClick =false;
                        password.setInputType(InputType.TYPE_CLASS_TEXT);
                        eyesBtn.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img2));

                    }else {
                        iseyesBtnClick =true;
                        eyesBtn.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img1));
                        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    // Puts the cursor back after the last character once the input type has
                    // changed.
                    password.setSelection(password.getText().length());
                }
            });

            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    error_txt.setVisibility(View.INVISIBLE);
                    CommonUtil.switchFragment(mActivity,new HelpFragment(),R.id.fragment_containerscreen,"HelpFragment");
                }
            });

            connectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // validations writes its own message into error_txt when it returns false, so
                    // nothing more is needed here.
                    if (validations()){

                        // The format check runs only after all three fields are known to be
                        // non-empty.
                        if (CommonUtil.isValidEmail(email.getText().toString())) {
                            Fragment fragment = new PgeAgreeFragment();
                            bundle = new Bundle();
                            bundle.putString("userName", userName.getText().toString());
                            bundle.putString("password", password.getText().toString());
                            bundle.putString("emailId", email.getText().toString());
                            // The phone field is always this fixed ten-digit string; nothing on
                            // this screen asks for a phone number.
                            bundle.putString("phone", "0000000000");
                            fragment.setArguments(bundle);

                            error_txt.setVisibility(View.INVISIBLE);
                            // Once the agreement screen has returned, Connect skips it and
                            // registers at once, using the bundle built just above.
                            if (aggreFragmentShown) {
                                performLogin();
                            } else {
                                // Makes this fragment the target, so the agreement screen can send
                                // its result back to onActivityResult under REQUEST_CODE.
                                fragment.setTargetFragment(PgeLoginFragment.this, REQUEST_CODE);
                                CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "PgeAgreeFragment");
                            }
                        }else {
                            error_txt.setText(getString(R.string.please_enter_a_valid_email_id));
                            error_txt.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });


        }
        // Runs on every onCreateView, including when the cached view is returned, so the size-13
        // app font is applied again each time.
        new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) view);
        return view;
    }

    /**
     * Returns true only when username, password and email are all non-empty. Otherwise it shows
     * the message for the first empty field, checked in that order. A field holding only spaces
     * counts as filled, because the test is equals("").
     */
    private boolean validations(){

        if (userName.getText().toString().equals("") || password.getText().toString().equals("") || email.getText().toString().equals("")){

            if (userName.getText().toString().equals("")){
                error_txt.setText(getString(R.string.please_enter_the_username));
                error_txt.setVisibility(View.VISIBLE);

                return false;
            }
            if (password.getText().toString().equals("")){
                error_txt.setText(getString(R.string.please_enter_the_password));
                error_txt.setVisibility(View.VISIBLE);
                return false;
            }
            if (email.getText().toString().equals("")){
                error_txt.setText(getString(R.string.please_enter_the_emailid));
                error_txt.setVisibility(View.VISIBLE);
                return false;
            }
        }else {
            return  true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for REQUEST_CODE is handled. Any other result leaves aggreFragmentShown
        // unchanged, so the next Connect opens the agreement again. The "error" extra from the
        // returned Intent is shown as it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String error = data.getStringExtra("error");
            error_txt.setText(error);
            error_txt.setVisibility(View.VISIBLE);
            aggreFragmentShown = true;
        }
    }

    /**
     * Shows the progress overlay, then sends the registration asynchronously. Each call builds a
     * new OkHttp client and Retrofit instance. Every callback path ends by calling
     * ProgressBarAnimation.hideProgress, which dismisses the overlay set up in initProgressBar.
     */
    private void performLogin(){

        //show progress
        initProgressBar();
        try {
            // Connect, write and read each get a 180-second timeout, so a stalled server keeps the
            // overlay up for up to three minutes per phase before onFailure runs.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS).build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create()).build();

            WebAPIInterface WebAPIInterface = retrofit.create(WebAPIInterface.class);

            HashMap<String, String> formFields = new HashMap<String, String>();
            formFields.put("utilityUsername", bundle.getString("userName"));
            formFields.put("utilityPassword", bundle.getString("password"));
            formFields.put("email", bundle.getString("emailId"));
            // Uses the bundle's phone when it is non-empty, otherwise the same ten-zero string;
            // the Connect handler always stores the non-empty literal.
            formFields.put("phone", bundle.getString("phone").length() > 0 ? bundle.getString("phone") : "0000000000");
            formFields.put("utilityId", "pge");

            // enqueue returns at once; on Android, Retrofit delivers onResponse or onFailure on
            // the main thread, which is why the callbacks can touch views directly.
            Call<ResponseBody> call = WebAPIInterface.heaRegistration("application/json", formFields);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try{
                        if (response.isSuccessful()) {
                            // Reading body().string() consumes the body; the text is only logged.
                            Log.d("PGE_REGISTRATION", "onResponse: "+response.body().string());
                            CommonUtil.saveStringPreferences("utilityId", "pge", mActivity);
                            CommonUtil.saveStringPreferences("pge user name", bundle.getString("userName"), mActivity);
                            // the password goes on in memory to the sign-in that follows, never to preferences
                            Fragment fetchedData = new ElectricityProviderFetchedDataFragment();
                            fetchedData.setArguments(bundle);
                            CommonUtil.switchFragment(mActivity, fetchedData, R.id.fragment_containerscreen, "ElectricityProviderFetchedDataFragment");
                        } else {
                            // A 401 gets a fixed message, and its body is never parsed.
                            if (response.code() == 401){
                                error_txt.setText(getString(R.string.provided_credentials_rejected));
                                error_txt.setVisibility(View.VISIBLE);
                            }else {
                                String errorBody = response.errorBody().string();
                                // Other errors are expected to be a JSON array whose first object
                                // holds "logref" and "message". If the body is missing, not an
                                // array or empty, the exception is caught below and server_error
                                // is shown.
                                JSONArray jsonArray = new JSONArray(errorBody);
                                JSONObject errorObject = jsonArray.getJSONObject(0);
                                // A 409 whose logref is one of the two account-exists keys opens
                                // PgeErrorActivity with the logref under "error". Any other 409
                                // shows the server's message inline.
                                if (response.code() == 409) {
                                    String logRef = errorObject.getString("logref");
                                    if ("registration.error.accountAlreadyExists".equals(logRef) ||
                                            "registration.error.accountAlreadyExistsWithSameEmail".equals(logRef)) {

                                        Fragment fragment = new PgeErrorActivity();
                                        // This local bundle shadows the field, so the stored
                                        // credentials stay as they were.
                                        Bundle bundle = new Bundle();
                                        bundle.putString("error", logRef);
                                        fragment.setArguments(bundle);
                                        CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "PgeErrorActivity");
                                    } else {
                                        error_txt.setText(errorObject.getString("message"));
                                        error_txt.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    error_txt.setText(errorObject.getString("message"));
                                    error_txt.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        error_txt.setText(R.string.server_error);
                        error_txt.setVisibility(View.VISIBLE);
                    }
                    // Placed after the try/catch so the overlay is hidden on every onResponse
                    // path.
                    ProgressBarAnimation.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // onFailure covers transport errors such as timeouts; when the throwable has
                    // no message, a default text is shown in the toast.
                    String message = t.getMessage() != null ? t.getMessage() : "Oops,Something went wrong!";
                    CommonUtil.showToastMessage(getActivity(), message);
                    Log.d("MASSAGE", message);
                    ProgressBarAnimation.hideProgress();
                }
            });
        }catch (Exception e){

        }

    }

    //ProgressBar
    private void initProgressBar() {
        // Registers both progress layers and bars with ProgressBarAnimation, then shows the main
        // layer. If the view is null, nothing is shown.
        if (view != null) {
            mProgressLayer = (RelativeLayout) view.findViewById(R.id.progresLayer);
            mProgressBar = (ProgressBar) view.findViewById(R.id.customprogressBar);

            mScrollProgressLayer = (RelativeLayout) view.findViewById(R.id.scrollprogresLayer);
            mScrollProgressBar = (ProgressBar) view.findViewById(R.id.scrollprogressBar);
            tv_progresstext = (TextView) view.findViewById(R.id.tv_progresstext);

            ProgressBarAnimation.setInstance(mActivity, mProgressLayer, mProgressBar,mScrollProgressLayer,mScrollProgressBar);
            mProgressLayer.setVisibility(View.VISIBLE);
        }
    }

}
