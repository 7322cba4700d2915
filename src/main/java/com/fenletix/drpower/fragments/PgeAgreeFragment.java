/*
 * Sends the user's utility credentials and contact details, taken from the fragment arguments,
 * through the heaRegistration call and routes the outcome. On success it saves the utility id and
 * user name to preferences and replaces itself with ElectricityProviderFetchedDataFragment,
 * passing the same arguments on. Two known 409 conflicts open PgeErrorActivity. A 401 and other
 * errors go back to the target fragment as an "error" extra through onActivityResult, after which
 * this screen pops itself. A caller must therefore set a target fragment and supply userName,
 * password, emailId and phone in the arguments.
 */
package com.fenletix.drpower.fragments;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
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

public class PgeAgreeFragment extends Fragment {
    ImageView backBtn;
    View view;
    Button connectBtn;
    TextView text;
    FragmentActivity mActivity;
    Bundle bundle;
    /*
    Fragment show Progress Bar
     */
    RelativeLayout mProgressLayer;
    ProgressBar mProgressBar;
    RelativeLayout mScrollProgressLayer;
    ProgressBar mScrollProgressBar;
    TextView tv_progresstext;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built only once. If the fragment's view is created again, for example when
        // the user returns through the back stack, the fragment pops itself at once instead of
        // showing the form again.
        if (view == null) {
            view = inflater.inflate(R.layout.agree_pge_layout, null);
            mActivity = getActivity();
            backBtn = view.findViewById(R.id.backBtn);
            connectBtn=view.findViewById(R.id.connectBtn);
            text=view.findViewById(R.id.text);
            // Arguments are read once here; performLogin reuses them and passes them on to the
            // next fragment.
            bundle = getArguments();
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.onBackPressed();
                }
            });
            connectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    performLogin();
                }
            });
            text.setTypeface(CommonUtil.getFont(getActivity(),13));
        } else {
            mActivity.onBackPressed();
        }
        return view;
    }

    private void performLogin() {
        initProgressBar();
        try {
            // Timeouts of 180 seconds apply separately to connect, write and read, so a slow
            // server can keep the overlay up for minutes before onFailure fires.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(180, TimeUnit.SECONDS)
                    .writeTimeout(180, TimeUnit.SECONDS)
                    .readTimeout(180, TimeUnit.SECONDS)
                    .build();
            // Building retrofit object
            Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build();
            WebAPIInterface iWebAPIInterface = retrofit.create(WebAPIInterface.class);
            // The credentials travel as a query map. The phone argument must not be null, since
            // its length is checked, and an empty phone is sent as "0000000000".
            HashMap<String, String> queryMap = new HashMap<String, String>();
            queryMap.put("utilityUsername", bundle.getString("userName"));
            queryMap.put("utilityPassword", bundle.getString("password"));
            queryMap.put("email", bundle.getString("emailId"));
            queryMap.put("phone", bundle.getString("phone").length()>0?bundle.getString("phone"):"0000000000");
            queryMap.put("utilityId", "pge");
            Call<ResponseBody> call = iWebAPIInterface.heaRegistration("application/json", queryMap);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // Preferences are written before the fragment switch, so they are in
                            // place when the next fragment is created.
                            CommonUtil.saveStringPreferences("utilityId", "pge", mActivity);
                            CommonUtil.saveStringPreferences("pge user name", bundle.getString("userName"), mActivity);
                            // the password goes on in memory to the sign-in that follows, never to preferences
                            Fragment fetchedData = new ElectricityProviderFetchedDataFragment();
                            fetchedData.setArguments(bundle);
                            CommonUtil.switchFragment(mActivity, fetchedData, R.id.fragment_containerscreen, "ElectricityProviderFetchedDataFragment");
                        } else if (response.code() == 401) {
                           // Rejected credentials are reported back with RESULT_OK. The receiver
                           // has to read the "error" extra, not the result code, to tell that this
                           // is a failure.
                           getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("error", getString(R.string.provided_credentials_rejected)));
                            mActivity.onBackPressed();
                        } else {
                            // Error bodies other than 401 are expected to be a JSON array whose
                            // first object carries "logref" and "message". Any other shape throws
                            // and falls into the server_error branch below.
                            String responseString = response.errorBody().string();
                            JSONArray ja = new JSONArray(responseString);
                            JSONObject jo = ja.getJSONObject(0);
                            if(response.code()==409) {
                                String errorString = jo.getString("logref");
                                // Only these two logref values open the error screen. Any other
                                // 409 is reported back with its message, the same way as a generic
                                // error.
                                if("registration.error.accountAlreadyExists".equals(errorString) || "registration.error.accountAlreadyExistsWithSameEmail".equals(errorString)){
                                    // This local bundle shadows the field and carries only the
                                    // error key to PgeErrorActivity.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("error", errorString);
                                    Fragment fragment = new PgeErrorActivity();
                                    fragment.setArguments(bundle);
                                    CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "PgeErrorActivity");
                                }else{
                                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("error", jo.getString("message")));
                                    mActivity.onBackPressed();
                                }
                            }else{
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("error", jo.getString("message")));
                                mActivity.onBackPressed();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception in the handling above, including a null error body or
                        // unexpected JSON, is reported back as the server_error string.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent().putExtra("error", mActivity.getString(R.string.server_error)));
                        mActivity.onBackPressed();
                    }
                    // Placed after the try/catch so the overlay is hidden on every response path.
                    ProgressBarAnimation.hideProgress();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure keeps the user on this screen with a toast, unlike HTTP
                    // errors, which pop it.
                    String message = t.getMessage() != null ? t.getMessage() : "Oops,Something went wrong!";
                    CommonUtil.showToastMessage(getActivity(), message);
                    Log.d("MASSAGE", message);
                    ProgressBarAnimation.hideProgress();
                }
            });
        } catch (Exception e) {

        }
    }

    /*
        Initialize Progress Bar
       */
    private void initProgressBar() {
        // Does nothing before onCreateView has set the view. Otherwise all four progress views are
        // handed to ProgressBarAnimation and the full-screen layer is shown.
        if (view != null) {
            mProgressLayer = view.findViewById(R.id.progresLayer);
            mProgressBar = view.findViewById(R.id.customprogressBar);
            mScrollProgressLayer = view.findViewById(R.id.scrollprogresLayer);
            mScrollProgressBar = view.findViewById(R.id.scrollprogressBar);
            tv_progresstext = view.findViewById(R.id.tv_progresstext);

            ProgressBarAnimation.setInstance(mActivity, mProgressLayer, mProgressBar, mScrollProgressLayer, mScrollProgressBar);
            mProgressLayer.setVisibility(View.VISIBLE);
        }
    }
}
