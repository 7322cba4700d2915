/*
 * Shows a waiting screen with a utility logo and an animated image while the user's utility
 * account is linked, then opens the watts list once the server reports the registration state
 * "completed". With a stored "Userauth" token it posts the authorization values from the fragment
 * arguments to the registration endpoint. Without one it first requests an OAuth token and passes
 * it to SocialConnection. A failed or 500 registration falls back to getregistrationdetail, which
 * either returns to the provider chooser or calls getDevicedetailfromserver. The fields
 * accessToken, jsobj and mActivity are shared across these asynchronous Retrofit callbacks.
 */
package com.fenletix.drpower.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.util.SocialConnection;
import com.fenletix.drpower.util.utilityregistration;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ElectricityProviderFetchedDataFragment extends Fragment {
    Fragment fragment;
    View view;
    Typeface typeface;
    String TAG = "animation mFragment";
    /**
     * Read from preferences in onCreateView; null selects the login path in init instead of the
     * registration call.
     */
    String accessToken;
    /**
     * Last parsed server response, written by both registration callbacks; getregistrationdetail
     * reads it again after its if/else.
     */
    private JSONObject jsobj;
    private FragmentActivity mActivity = null;
    ImageView ivAnimation, ivElectricityPrviderLogo;
    LinearLayout llAnimation;
    TextView txtvAnimation;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the view setup and the network callbacks can reach the host activity for
        // preferences, dialogs, finishing and starting activities.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Re-read on every call, even when the cached view below is returned unchanged.
        accessToken = CommonUtil.getStringPreference("Userauth", mActivity);
        // The view is cached, so inflating and init run once per fragment instance; init enqueues
        // network calls, and returning to this fragment does not send them again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_electricity_fetcheddata, container, false);
            init(view);
            FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
            fontChanger.replaceFonts((ViewGroup) this.view);
            // Set after replaceFonts so the crawler's font does not overwrite this text's own
            // font.
            txtvAnimation.setTypeface(CommonUtil.getFont(mActivity, 17));
        }
        return view;
    }

    private void init(View view) {
        llAnimation = (LinearLayout) view.findViewById(R.id.llAnimation);
        ivElectricityPrviderLogo = (ImageView) view.findViewById(R.id.ivElectricityPrviderLogo);
        ivAnimation = (ImageView) view.findViewById(R.id.ivAnimation);
        txtvAnimation = (TextView) view.findViewById(R.id.txtvAnimation);

        // Logo and message follow the stored "utilityId": "sce", "pge" and "hea" each have their
        // own, and any other value, such as "sdge", gets the generic tower image and text.
        if (CommonUtil.getStringPreference("utilityId", getActivity()).equals("sce")) {
            ivElectricityPrviderLogo.setImageResource(R.drawable.sce_hea);
            txtvAnimation.setText("Retrieving data from SC&E...\nWe will notify you when it's ready.");
        } else if (CommonUtil.getStringPreference("utilityId", getActivity()).equals("pge")) {
            ivElectricityPrviderLogo.setImageResource(R.drawable.pge_drpower);
            txtvAnimation.setText("Thank you for registering with Dr. Power.\n\nDr. Power is retrieving your data from PG&E.\nDepending on the availability of the utility company's data service, this can take under 10 minutes or up to 24 hours.\n\nWe will notify you when it's ready.");
        } else if (CommonUtil.getStringPreference("utilityId", getActivity()).equals("hea")) {
            ivElectricityPrviderLogo.setImageResource(R.drawable.hea_drpower);
            txtvAnimation.setText("Retrieving data from HEA...\nWe will notify you when it's ready.");
        } else {
            ivElectricityPrviderLogo.setImageResource(R.drawable.tower_hea);
            txtvAnimation.setText("Retrieving data from utility company...\nWe will notify you when it's ready.");
        }
        // Both paths read the fragment arguments: registration takes "code", "cisrId", "scope" and
        // "state", and the login call takes "password".
        if (accessToken != null) {
            utilityregistrationprocess(CommonUtil.getStringPreference("utilityId", getActivity()), getArguments());
        } else {
            performHeaLoginCall();
        }

        // Glide plays the raw GIF into ivAnimation with a cross-fade; it is started after the
        // requests are enqueued, so the animation runs while they are in flight.
        Glide.with(mActivity)
                .load(R.raw.drgif)
                .asGif()
                .crossFade()
                .into(ivAnimation);
    }

    /**
     * Builds the registration body from the provider id and the arguments and posts it with the
     * access token; "upid" is always empty and "idlew" always 0.
     */
    public void utilityregistrationprocess(String provider, Bundle bundle) {
        try {
            // This call alone gets 180-second connect, write and read timeouts; the other requests
            // use Retrofit's default OkHttp client.
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(180, TimeUnit.SECONDS).writeTimeout(180, TimeUnit.SECONDS).readTimeout(180, TimeUnit.SECONDS).build();
            Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL).client(client).addConverterFactory(GsonConverterFactory.create()).build();
            utilityregistration utilityregistration = new utilityregistration();
            utilityregistration.setProvider(provider);
            // A key missing from the bundle puts null into the body; a null bundle throws, and the
            // outer catch logs it.
            utilityregistration.setCode(bundle.getString("code"));
            utilityregistration.setCisrId(bundle.getString("cisrId"));
            utilityregistration.setScope(bundle.getString("scope"));
            utilityregistration.setStatestring(bundle.getString("state"));
            utilityregistration.setUpid("");
            utilityregistration.setIdlew(0);
            retrofit.create(WebAPIInterface.class).utilityregistration("application/json", accessToken, utilityregistration).enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The two checks are independent: a 500 is not successful, so it only
                        // triggers the detail lookup and never reaches the branch below.
                        if (response.code() == 500) {
                            getregistrationdetail();
                        }
                        if (response.isSuccessful()) {
                            String responseString = response.body().string();
                            jsobj = new JSONObject(responseString);
                            // The watts total is reset to 0 on every successful response, before
                            // the state is checked.
                            CommonUtil.saveIntegerPreferences("totalWatts", 0, getActivity());
                            // Only state "completed" moves on; any other state leaves the waiting
                            // screen showing, and a missing "state" key throws into the empty
                            // catch.
                            if (jsobj.getString("state").equals("completed")) {
                                CommonUtil.saveBooleanPreferences("watts_screen", false, getActivity());
                                CommonUtil.saveStringPreferences("utilityRegisteredName", jsobj.getString("utilityId"), getActivity());
                                getDevicedetailfromserver(accessToken);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // A network failure also goes to the detail lookup, so the user's registration
                // status is still checked.
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    getregistrationdetail();
                }
            });
        } catch (Exception e) {
            Log.e(this.TAG, "utilityregistrationprocess setSignin: " + e.getLocalizedMessage());
        }
    }

    /**
     * Looks up the user's current registration and routes the screen from the result.
     */
    public void getregistrationdetail() {
        try {
            new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(WebAPIInterface.class).getuserregistrationdetail("application/json", accessToken).enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // The error body is read when the call fails, so a server error whose text
                        // contains "error" still returns the user to the chooser.
                        String responseString = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                        CommonUtil.saveIntegerPreferences("totalWatts", 0, getActivity());
                        // The test is a plain substring match on the whole body, for example
                        // {"error":"not found"} switches to the chooser with no arguments.
                        if (responseString.contains("error")) {
                            ElectricityProviderMainScreenFragment electricityProviderMainScreenFragment = new ElectricityProviderMainScreenFragment();
                            CommonUtil.switchFragment(getActivity(), electricityProviderMainScreenFragment, R.id.fragment_containerscreen, "WebViewFragment");
                        } else {
                            Log.d(TAG, responseString+" Status values \"state\":\"completed\"");
                            jsobj = new JSONObject(responseString);
                            String id = jsobj.getString("id");
                            // Saves the registration id, a "jid" built from it and the bearer
                            // token as "jid_password" in preferences.
                            CommonUtil.saveStringPreferences("id", id, mActivity);
                            CommonUtil.saveStringPreferences("jid", "visitor." + id + "@messaging.example", mActivity);
                            CommonUtil.saveStringPreferences("jid_password", "Bearer " + accessToken, mActivity);
                            if (jsobj.getString("state").equals("completed")) {
                                getDevicedetailfromserver(accessToken);
                            }
                        }
                        // A non-error registration that is not completed and whose utilityId is
                        // not "sce" goes to the chooser with "provider" set to "sce". For example,
                        // state "pending" with "pge" switches screens, while "pending" with "sce"
                        // keeps this screen.
                        if (!responseString.contains("error") && !jsobj.getString("state").equals("completed") && !jsobj.getString("utilityId").equals("sce")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("provider", "sce");
                            Fragment fragment = new ElectricityProviderMainScreenFragment();
                            fragment.setArguments(bundle);
                            CommonUtil.switchFragment(getActivity(), fragment, R.id.fragment_containerscreen, "WebViewFragment");
                        }
                    } catch (Exception e) {
                        Log.d(TAG, " Error >> " + e.getMessage());
                    }
                }

                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                    // On network failure the dialog is shown and the waiting screen stays.
                    CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "setSignin: " + e.getLocalizedMessage());
        }
    }

    /**
     * Fetches the user's devices; a successful, non-empty trimmed body replaces the host activity
     * with WattsDetailsList.
     */
    public void getDevicedetailfromserver(String bearerToken) {
        try {
            Log.d(TAG, "Get Watts Calling >>>>");
            new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build().create(WebAPIInterface.class).getDeviceByUser("application/json", bearerToken).enqueue(new Callback<ResponseBody>() {
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String result = response.body().string().trim();
                            if (CommonUtil.isHavingValue(result)) {
                                Intent intent = new Intent(mActivity, WattsDetailsList.class);
                                // The body is passed through DataStore rather than through the
                                // intent.
                                DataStore.setJsobject(result);
                                // The host activity is finished before the new one starts, so back
                                // from the list does not return here.
                                mActivity.finish();
                                mActivity.startActivity(intent);
                                mActivity.overridePendingTransition(R.anim.alpha, R.anim.fade_out_alpha);
                            }
                        }
                    } catch (Exception e) {
                        Log.d(TAG, " Error >> " + e.getMessage());
                    }
                }

                // Failures are only logged, and the user stays on the waiting screen.
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Requests an OAuth token from BASE_URL_WEB with a password grant and scope "read". The stored
     * "pge user name" serves as both username and client_id, and the argument password serves as
     * both password and client_secret.
     */
    private void performHeaLoginCall() {
        ProgressBarAnimation.showProgress();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL_WEB).addConverterFactory(GsonConverterFactory.create()).build();
        Map<String, String> params = new HashMap<>();
        String userName = CommonUtil.getStringPreference("pge user name", getActivity());
        String password = getArguments().getString("password");
        params.put("username", userName);
        params.put("client_id", userName);
        params.put("password", password);
        params.put("client_secret", password);
        params.put("grant_type", "password");
        params.put("scope", "read");
        retrofit.create(WebAPIInterface.class).getOauthToken(params).enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String responseString = response.body().string().trim();
                        JSONObject jObject= new JSONObject(responseString);
                        String accessToken=jObject.getString("access_token");
                        // The new token goes to SocialConnection with "hea"; this local variable
                        // shadows the field, so the fragment's accessToken stays unchanged.
                        SocialConnection.getInstance(mActivity).setSignin(accessToken, "hea");
                    }
                    // If parsing throws, the catch only logs and this call is skipped.
                    ProgressBarAnimation.hideProgress();
                } catch (Exception e) {
                    CommonUtil.log(TAG, " Error >> " + e.getMessage());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                ProgressBarAnimation.hideProgress();
                // The dialog text comes from the failure message: null shows a generic text, a
                // message without ".com" is shown whole, and any other message is cut before its
                // first "." (for example "abc.def.com" shows "abc").
                if (t.getMessage() == null) {
                    CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
                    return;
                }
                if (!t.getMessage().contains(".com")) {
                    CommonUtil.showDialog("Ok", "" + t.getMessage(), mActivity);
                    return;
                }
                CommonUtil.showDialog("Ok", "" + t.getMessage().substring(0, t.getMessage().indexOf(".")), mActivity);
            }
        });
    }


}
