/*
 * Hosts the utility-linking screens and makes the server calls that register, replace or
 * demo-register the user's utility. onCreate picks the first fragment from intent extras.
 * deleteOldRegistration clears the existing registration and then continues to
 * performSaveUtilityDataCall for the "demo" utility or to performUtilityRegistration for any
 * other. Registration state is kept in shared preferences under "utilityRegistered" and
 * "utilityRegisteredName", and every request carries the saved "Userauth" token.
 */
package com.fenletix.drpower.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.fenletix.drpower.R;
import com.fenletix.drpower.fragments.ElectricityProviderFetchedDataFragment;
import com.fenletix.drpower.fragments.UtilityFragment;
import com.fenletix.drpower.fragments.WebViewFragment;
import com.fenletix.drpower.model.ExceptionHandler;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.utilityregistration;
import com.fenletix.drpower.webservice.WebAPIInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activity that links the user's utility account
 */
public class UtlityLinkActivity extends FragmentActivity {

    private String TAG = "UtlityLinkActivity";
    private FragmentActivity mActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed as the process-wide default, so an uncaught exception on any thread reaches
        // ExceptionHandler from here on.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(UtlityLinkActivity.this));
        setContentView(R.layout.activity_electricity_companies);
        mActivity = UtlityLinkActivity.this;

        Fragment fragment;
        // "waitingForData" is checked first, so it wins when both flags are set.
        if (getIntent().getBooleanExtra("waitingForData", false)) {
            fragment = new ElectricityProviderFetchedDataFragment();
            fragment.setArguments(new Bundle());
        } else if (getIntent().getBooleanExtra("demoMode", false)) {
            fragment = new WebViewFragment();
        } else {
            fragment = new UtilityFragment();
        }
        CommonUtil.replaceFragment(mActivity, fragment, R.id.fragment_containerscreen, "UtlityLinkActivity");
    }

    /**
     * A new Retrofit instance per call reads Constants.BASE_URL at that moment, so a changed base
     * URL applies to the very next request.
     */
    private WebAPIInterface getApi() {
        return new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(WebAPIInterface.class);
    }

    /*
    Phone: opens the utility's consent page. Computer: registers the utility without a code,
    the user finishes on a computer.
     */
    public void performUtilityRegistration(boolean computer, final String utilityId) {
        // Saved before branching so the utility id is stored on both the phone and the computer
        // path.
        CommonUtil.saveStringPreferences("utilityId", utilityId, mActivity);
        if (!computer) {
            CommonUtil.switchFragment(mActivity, new WebViewFragment(), R.id.fragment_containerscreen, "WebViewFragment");
            return;
        }
        utilityregistration body = new utilityregistration();
        body.setProvider(utilityId);
        // A real utility is registered with an idle load of 0; only the demo registration sends an
        // estimate.
        body.setIdlew(0);
        getApi().utilityregistration("application/json", CommonUtil.getStringPreference("Userauth", mActivity), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    // The flag and name are saved only on a 2xx response; the phone path saves
                    // neither here.
                    CommonUtil.saveBooleanPreferences("utilityRegistered", true, mActivity);
                    CommonUtil.saveStringPreferences("utilityRegisteredName", utilityId, mActivity);
                } else {
                    CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "utilityregistration: " + t.getMessage());
                CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
            }
        });
    }

    /*
    Drops the user's current utility registration, then registers again
     */
    public void deleteOldRegistration(final boolean computer, final String utilityId) {
        // The old registration must be gone before a new one is sent; a failed delete stops the
        // flow with an error dialog.
        getApi().deleteUtilityRegistration("application/json", CommonUtil.getStringPreference("Userauth", mActivity)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
                    return;
                }
                // Cleared at once so stored state matches the deletion even if the following
                // registration fails.
                CommonUtil.saveBooleanPreferences("utilityRegistered", false, mActivity);
                // For "demo" the computer flag is ignored and the estimated idle load is
                // registered instead.
                if ("demo".equals(utilityId))
                    performSaveUtilityDataCall();
                else
                    performUtilityRegistration(computer, utilityId);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
            }
        });
    }

    /*
    Registers utility "demo" with the idle load the user estimated
     */
    public void performSaveUtilityDataCall() {
        utilityregistration body = new utilityregistration();
        // idlew is taken from the saved "totalWatts" value at the time of the call.
        body.setIdlew(CommonUtil.getIntegerPreference("totalWatts", mActivity));
        body.setProvider("demo");
        getApi().utilityregistration("application/json", CommonUtil.getStringPreference("Userauth", mActivity), body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // The four preferences change only when the server reports state
                        // "completed"; any other state still opens WattsDetailsList with
                        // utilityRegistered left as it was.
                        if (new JSONObject(response.body().string()).getString("state").equals("completed")) {
                            CommonUtil.saveBooleanPreferences("utilityRegistered", true, mActivity);
                            CommonUtil.saveBooleanPreferences("watts_screen", false, mActivity);
                            CommonUtil.saveBooleanPreferences("bFragmentVisible", false, mActivity);
                            CommonUtil.saveStringPreferences("utilityRegisteredName", "demo", mActivity);
                        }
                        startActivity(new Intent(mActivity, WattsDetailsList.class));
                        finish();
                    } else {
                        // A non-2xx response shows the server's own error body rather than the
                        // generic message.
                        CommonUtil.showDialog("Ok", response.errorBody().string(), mActivity);
                    }
                } catch (Exception e) {
                    // Catches a body that is not JSON or lacks "state", and I/O errors while
                    // reading it, showing the exception text.
                    CommonUtil.showDialog("Ok", e.toString(), mActivity);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Each press pops one fragment, so the activity closes only once the back stack is empty.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();
        else
            super.onBackPressed();
    }
}
