/*
 * Sets up demo mode: the user enters an idle wattage, which is stored as "totalWatts" and sent
 * with provider "demo" to the utility registration endpoint. The reply decides what happens next:
 * a "completed" state saves the registration flags and opens WattsDetailsList, and other
 * successful or error replies open that list or return to LoginFragment. The inflated view is
 * cached in a field, so later onCreateView calls return it without building it again.
 */
package com.fenletix.drpower.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.NavigateWebsite;
import com.fenletix.drpower.activity.WattsDetailsList;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.utilityregistration;
import com.fenletix.drpower.webservice.WebAPIInterface;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DemoMode_Actvity extends Fragment {
    //variable Declaration
    FragmentActivity mActivity;
    ImageButton ib_registerscreen;
    View view;
    EditText edtEmailId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because the view is reused, its listeners and fonts are set only the first time this
        // fragment builds its view.
        if (view == null) {
            mActivity = getActivity();
            view = inflater.inflate(R.layout.demo_mode_layout, null);
            edtEmailId = (EditText) view.findViewById(R.id.edtEmailId);
            ib_registerscreen = (ImageButton) view.findViewById(R.id.ib_registerscreen);
            TextView message2 = (TextView) view.findViewById(R.id.message2);
            message2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NavigateWebsite.class);
                    String url="https://www.nrdc.org/sites/default/files/home-idle-load-action-guide.pdf";
                    // The PDF address is appended as-is to an embedded viewer address, so
                    // NavigateWebsite opens it in a viewer page rather than downloading the file.
                    String googleDocsUrl = "http://drive.google.com/viewerng/viewer?embedded=true&url="+url;
                    intent.putExtra("loadurl", googleDocsUrl);
                    intent.putExtra("urlLoad", true);
                    startActivity(intent);
                }
            });
            ib_registerscreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input shows the error; "1.5" or "12a" throw NumberFormatException,
                    // show the same error and return before any network call; "120" stores 120 and
                    // then registers.
                    if (!edtEmailId.getText().toString().equals("")) {
                        try {
                            CommonUtil.saveIntegerPreferences("totalWatts", Integer.parseInt(edtEmailId.getText().toString()), getActivity());
                        } catch (NumberFormatException e) {
                            edtEmailId.setError(getString(R.string.enter_wats));
                            return;
                        }
                        performSaveUtilityDataCall();
                    } else
                        edtEmailId.setError(getString(R.string.enter_wats));
                }
            });
            FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity(), 13);
            fontChanger.replaceFonts((ViewGroup) view);

        }
        return view;
    }

    /**
     * The wattage is read back from preferences rather than from the text field, so it sends
     * whatever value the click handler last saved.
     */
    public void performSaveUtilityDataCall() {
        try {
            // A new Retrofit instance with a Gson converter is built on every call.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            String Userauth = CommonUtil.getStringPreference("Userauth", mActivity);
            WebAPIInterface service = retrofit.create(WebAPIInterface.class);
            utilityregistration body = new utilityregistration();
            body.setIdlew(CommonUtil.getIntegerPreference("totalWatts",mActivity));
            body.setProvider("demo");
            // The request carries a JSON content type and the stored "Userauth" value as its two
            // header arguments.
            Call<ResponseBody> utilityregister = service.utilityregistration("application/json", Userauth, body);
            utilityregister.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Both branches of a successful reply open WattsDetailsList; only the
                        // "completed" state also saves the four registration preferences.
                        if (response.isSuccessful()) {
                            String sreponce = response.body().string();
                            JSONObject responseObject = new JSONObject(sreponce);
                            // A reply without a "state" key throws JSONException, which the catch
                            // below shows as a dialog.
                            String state = responseObject.getString("state");
                            if (state.equals("completed")) {
                                CommonUtil.saveBooleanPreferences("utilityRegistered", true, mActivity);
                                CommonUtil.saveBooleanPreferences("watts_screen", false, mActivity);
                                CommonUtil.saveBooleanPreferences("bFragmentVisible", false, mActivity);
                                CommonUtil.saveStringPreferences("utilityRegisteredName", "demo", mActivity);
                                startActivity(new Intent(mActivity, WattsDetailsList.class));
                            } else {
                                startActivity(new Intent(mActivity, WattsDetailsList.class));
                            }
                        } else {
                            // A failed reply whose error body contains "error" still opens the
                            // list; any other failure returns to LoginFragment under the tag
                            // "Login".
                            String remark = response.errorBody().string();
                            if (remark.contains("error")) {
                                startActivity(new Intent(mActivity, WattsDetailsList.class));
                            } else {
                                CommonUtil.switchFragment(mActivity, new LoginFragment(), R.id.fragment_containerscreen, "Login");
                            }
                        }

                    } catch (Exception e) {
                        // Any exception while reading or parsing is shown to the user as its
                        // toString text, in a dialog whose button uses the OK string.
                        CommonUtil.showDialog(getString(R.string.ok), e.toString(), mActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure is only logged, using the TAG constant from
                    // ProfilePictureView; the user sees no message and stays on this screen.
                    CommonUtil.log(ProfilePictureView.TAG, "getregistrationdetail autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                }
            });
        } catch (final Exception e) {
        }
    }
}
