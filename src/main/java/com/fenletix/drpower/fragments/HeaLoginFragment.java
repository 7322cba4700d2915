/*
 * Signs the user in with a username and password via an OAuth password-grant request. Inputs are
 * checked in order (network, username, password) before performHeaLoginCall sends the request
 * through Retrofit to Constants.BASE_URL_WEB. On success the returned access_token is passed to
 * SocialConnection with "hea". On an error response the server's error_description, or a localized
 * message, appears in errorLayout, and transport failures show a dialog. initProgressBar registers
 * this view's progress widgets with the static ProgressBarAnimation, which the request path then
 * shows and hides. The screen also offers a password-visibility toggle and a forgot-password link
 * opened in NavigateWebsite.
 */
package com.fenletix.drpower.fragments;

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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.NavigateWebsite;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.util.SocialConnection;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HeaLoginFragment extends Fragment {
    View Baseview;
    FragmentActivity mActivity;
    EditText userName;
    EditText password;
    TextView forgot_password;
    TextView errorMessage;
    LinearLayout errorLayout;
    Button signIn;
    Button back;
    ImageView eyesBtn;
    private RelativeLayout mProgressLayer = null;
    private ProgressBar mProgressBar = null;
    private RelativeLayout mScrollProgressLayer = null;
    private ProgressBar mScrollProgressBar = null;
    TextView tv_progresstext;
    /**
     * True while the password is masked. Each eye tap flips it and swaps the icon to match.
     */
    private boolean iseyesBtnClick = true;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hea_login, container, false);
        Baseview = v;
        mActivity = getActivity();
        userName = (EditText) v.findViewById(R.id.edt_username);
        password = (EditText) v.findViewById(R.id.edt_password);
        errorMessage = (TextView) v.findViewById(R.id.error_message);
        forgot_password = (TextView) v.findViewById(R.id.forgot_password);
        errorLayout = (LinearLayout) v.findViewById(R.id.error_layout);
        signIn = (Button) v.findViewById(R.id.btn_sign_in);
        back = (Button) v.findViewById(R.id.ib_BackIcon);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });
        // Must come after Baseview is assigned, because initProgressBar looks up its views through
        // Baseview.
        initProgressBar();
        eyesBtn = (ImageView) v.findViewById(R.id.eyesBtn);

        eyesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iseyesBtnClick) {
                    iseyesBtnClick = false;
                    // Plain TYPE_CLASS_TEXT shows the typed characters; the else branch adds
                    // TYPE_TEXT_VARIATION_PASSWORD to mask them again.
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                    eyesBtn.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img2));
                } else {
                    iseyesBtnClick = true;
                    eyesBtn.setImageDrawable(getResources().getDrawable(R.drawable.eyes_img1));
                    password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type changes.
                password.setSelection(password.getText().length());
            }
        });

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first failing check wins. No network opens a dialog, an empty username or
                // password shows an inline error, and only when all pass is the request sent.
                if (!CommonUtil.isConnectedToInternet(mActivity)) {
                    CommonUtil.showNoNetworkDialog(mActivity);
                } else if (userName.getText().length() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorMessage.setText(getString(R.string.please_enter_the_username));
                } else if (password.getText().length() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                    errorMessage.setText(getString(R.string.please_enter_the_password));
                } else {
                    performHeaLoginCall();
                }
            }
        });
        new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) v);
        forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, NavigateWebsite.class);
                // The reset page address is the web base URL plus "restoreActivationLink.do", sent
                // in the "loadurl" extra together with the "urlLoad" flag.
                String url = Constants.BASE_URL_WEB + "restoreActivationLink.do";
                intent.putExtra("loadurl", url);
                intent.putExtra("urlLoad", true);
                startActivity(intent);
            }
        });
        return v;
    }


    private void performHeaLoginCall() {
        ProgressBarAnimation.showProgress();
        tv_progresstext.setText(getString(R.string.identifying));
        // A new Retrofit client is built on every sign-in. The Gson converter is registered, but
        // this call reads the body as raw ResponseBody.
        Retrofit client = new Retrofit.Builder().baseUrl(Constants.BASE_URL_WEB).addConverterFactory(GsonConverterFactory.create()).build();
        WebAPIInterface service = client.create(WebAPIInterface.class);
        Map<String, String> params = new HashMap<>();
        String userNameText = userName.getText().toString();
        String passwordText = password.getText().toString();
        // The username is sent as both "username" and "client_id", and the password as both
        // "password" and "client_secret", with grant_type "password" and scope "read".
        params.put("username", userNameText);
        params.put("client_id", userNameText);
        params.put("password", passwordText);
        params.put("client_secret", passwordText);
        params.put("grant_type", "password");
        params.put("scope", "read");

        Call<ResponseBody> resultsCall = service.getOauthToken(params);
        //asynchronous call
        resultsCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                try {
                    if (response.isSuccessful()) {
                        // A successful body without "access_token" makes getString throw, which
                        // leads to the catch block and the server_error message.
                        String resultResponse = response.body().string().trim();
                        JSONObject jObject = new JSONObject(resultResponse);
                        String tempAccestoken = jObject.getString("access_token");
                        SocialConnection.getInstance(mActivity).setSignin(tempAccestoken, "hea");

                    } else {
                        String resultResponse_error = response.errorBody().string().trim();
                        CommonUtil.log(GraphRequest.TAG, " the error vaues " + resultResponse_error);
                        errorLayout.setVisibility(View.VISIBLE);
                        JSONObject e_response_object = new JSONObject(resultResponse_error);
                        String error_description = e_response_object.getString("error_description");
                        // Only the exact description "Bad client credentials", after trimming, is
                        // replaced with the localized invalid-credentials text; any other
                        // description is shown as the server sent it.
                        if (!"Bad client credentials".equals(error_description.trim())) {
                            errorMessage.setText(error_description);
                        } else {
                            errorMessage.setText(getString(R.string.invalid_username_password_error));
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
                
                Log.e(GraphRequest.TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                ProgressBarAnimation.hideProgress();
                if (t.getMessage() == null) {
                    CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
                }
                else if(!t.getMessage().contains(".com")) {
                    CommonUtil.showDialog("Ok", ""+t.getMessage(), mActivity);
                }
                else{
                    CommonUtil.showDialog("Ok", ""+t.getMessage().substring(0,t.getMessage().indexOf(".")), mActivity);
                }

            }
        });


    }

    /**
     * Hands all progress views to ProgressBarAnimation's shared state, which showProgress and
     * hideProgress act on later. The progress layer is made visible and then hideProgress runs, so
     * the screen starts in whatever state hideProgress sets.
     */
    private void initProgressBar() {
        mProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.progresLayer);
        mProgressBar = (ProgressBar) Baseview.findViewById(R.id.customprogressBar);
        mScrollProgressLayer = (RelativeLayout) Baseview.findViewById(R.id.scrollprogresLayer);
        mScrollProgressBar = (ProgressBar) Baseview.findViewById(R.id.scrollprogressBar);
        tv_progresstext = (TextView) Baseview.findViewById(R.id.tv_progresstext);
        //get the reference of custom progress bar
        ProgressBarAnimation.setInstance(mActivity, mProgressLayer, mProgressBar, mScrollProgressLayer, mScrollProgressBar);
        //Check if all component are visible
        mProgressLayer.setVisibility(View.VISIBLE);
        ProgressBarAnimation.hideProgress();


    }
}
