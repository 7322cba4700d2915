/*
 * Lists utility providers as tappable rows and asks the server whether new registration is open
 * for "sce" and "pge", disabling any row that is not. On a tap it stores the chosen "utilityId"
 * and an authorization URL in preferences, then moves to the next step. The "demoMode" and
 * "showBack" arguments control the back button and whether a tap opens UtlityLinkActivity or swaps
 * a fragment into fragment_containerscreen. A "why" label expands and collapses an explanation
 * panel.
 */
package com.fenletix.drpower.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.model.ModelElectricityProviders;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.webservice.WebAPIInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ElectricityProviderMainScreenFragment extends Fragment {
    ImageView iv_back;
    Fragment mFragment;
    LinearLayout llSouthernCalifonia, llPacificGas, llSanDiegoGas;
    int iImageId = 0;
    String strProviderDetails = "";
    String strProviderURL = "";
    ModelElectricityProviders modelObjElectricityProvider;
    LinearLayout questionLayout;
    ScrollView scrollView;
    TextView whyButton;
    String TAG="ElectricityProvider";
    View view;
    /**
     * False until the first tap, so the first tap on the "why" label expands the panel.
     */
    boolean visible = false;
    private boolean demoMode;
    private boolean showBack;
    private FragmentActivity mActivity = null;

    public ElectricityProviderMainScreenFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        modelObjElectricityProvider = new ModelElectricityProviders();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached, so inits and both availability checks run once per fragment
        // instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_electricity_companies, container, false);
            inits(view);
            FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 8);
            fontChanger.replaceFonts((ViewGroup) this.view);
            // The two checks run independently; the third row gets no check because inits disables
            // it.
            checkForNewUtilityRegistrationEnabled("sce",llSouthernCalifonia);
            checkForNewUtilityRegistrationEnabled("pge",llPacificGas);

        }
        return view;
    }


    /**
     * Sends the utility id with the fixed client string "2.0.6". Only a successful response with
     * "enabled" false changes the row; true, a failure or a parse error leave it enabled.
     */
    private void checkForNewUtilityRegistrationEnabled(final String utilityId, final LinearLayout llLayout){
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            WebAPIInterface ops = retrofit.create(WebAPIInterface.class);

            String contentType="application/json";
            String client="2.0.6";

            Call<ResponseBody> result = ops.checkForNewUtilityRegistrationEnabled(contentType,client,utilityId);
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {

                        if (response.isSuccessful()) {
                            // getBoolean throws when "enabled" is missing or not a boolean; the
                            // catch then leaves the row as it is.
                            Boolean enabled = new JSONObject(response.body().string()).getBoolean("enabled");

                            if (!enabled){
                                // This runs after inits has attached the click listener, which
                                // makes the row clickable, so turning clickable off here is not
                                // undone.
                                llLayout.setEnabled(false);
                                llLayout.setClickable(false);
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        }catch (Exception e){
            Log.e(TAG,"Exception: "+e.getLocalizedMessage());
        }
    }

    private void inits(View view) {
        scrollView = (ScrollView) view.findViewById(R.id.svEBProviderMain);
        llPacificGas = (LinearLayout) view.findViewById(R.id.llpacificGas);
        llSouthernCalifonia = (LinearLayout) view.findViewById(R.id.llSouthernCalifonia);
        llSanDiegoGas = (LinearLayout) view.findViewById(R.id.llSanDiegoGas);

        // This row is disabled from the start and gets no click listener.
        llSanDiegoGas.setEnabled(false);

        // With no arguments both flags stay false: the back button keeps its layout visibility and
        // taps open fragments.
        if (getArguments() != null) {
            demoMode = getArguments().getBoolean("demoMode");
                showBack = getArguments().getBoolean("showBack");
        }
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        if (demoMode)
            iv_back.setVisibility(View.GONE);

        // If both flags are true, showBack wins because it is applied second, and the launcher's
        // drawer toggle is hidden while the back arrow shows.
        if (showBack){
            iv_back.setVisibility(View.VISIBLE);
            DrPowerLauncher.drawerToggle.setVisibility(View.GONE);
        }


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        whyButton = (TextView) view.findViewById(R.id.button_why);
        questionLayout = (LinearLayout) view.findViewById(R.id.layout_question);

        llPacificGas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.saveStringPreferences("utilityId", "pge", getActivity());
                // The id and URL are saved before navigating, so both are in preferences when the
                // next screen opens.
                CommonUtil.saveStringPreferences("urlLoad", Constants.UTILITY_URL + "pge/myAuthorization/?client_id=YOUR_PGE_CLIENT_ID&response_type=code&redirect_uri=https://callback.example/pgecallback.html&login=guest", getActivity());

                //in demo mode the link activity is opened, otherwise a fragment is shown
                if(demoMode){
                    CommonUtil.switchActivity(new Intent(getActivity(), UtlityLinkActivity.class).putExtra("demoMode", true), getActivity());

                }else {
                    // Both rows use the tag "UtilityPGRegistrationFragment", although this one
                    // opens UtilityFragmentLinkNowInstruction.
                    CommonUtil.switchFragment(getActivity(), new UtilityFragmentLinkNowInstruction(), R.id.fragment_containerscreen, "UtilityPGRegistrationFragment");

                }
            }
        });
        llSouthernCalifonia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtil.saveStringPreferences("utilityId", "sce", getActivity());
                CommonUtil.saveStringPreferences("urlLoad", Constants.UTILITY_URL + "sce/wps/myportal/home/mysce/datasharing/approveavendor?thirdPartyId=YOUR_SCE_THIRD_PARTY_ID", getActivity());
                //in demo mode the link activity is opened, otherwise a fragment is shown
                if(demoMode){
                    CommonUtil.switchActivity(new Intent(getActivity(), UtlityLinkActivity.class).putExtra("demoMode", true), getActivity());

                }else {
                    // Outside demo mode, the "sce" row goes straight to
                    // UtilityPGRegistrationFragment.
                    CommonUtil.switchFragment(getActivity(), new UtilityPGRegistrationFragment(), R.id.fragment_containerscreen, "UtilityPGRegistrationFragment");
                }
            }
        });

        whyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow flips to up when expanding and to down when collapsing; only the
                // expand call is also given the scroll view.
                if (!visible) {
                    whyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
                    CommonUtil.expandWithScroll(questionLayout, scrollView);
                } else {
                    whyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
                    CommonUtil.collapse(questionLayout);
                }
                visible = !visible;
            }
        });

    }
}
