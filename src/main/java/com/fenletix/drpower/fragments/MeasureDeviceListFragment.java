/*
 * Shows a list of measuring devices fetched from the web service and lets the user pick one.
 * onCreateView builds the screen once and starts the request. The asynchronous callback parses the
 * JSON array into measureDeviceList, which the inner adapter reads directly for every group and
 * child. Each device is a group whose single child shows its description and an optional buy link.
 * Tapping a device name writes it to DataStore.measureDevice and goes back, so the previous screen
 * gets the choice through that shared static field rather than through a result.
 */
package com.fenletix.drpower.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.widget.ProfilePictureView;
import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.NavigateWebsite;
import com.fenletix.drpower.model.MeasureDevice;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.util.ProgressBarAnimation;
import com.fenletix.drpower.webservice.WebAPIInterface;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MeasureDeviceListFragment extends Fragment {

    private View baseView;
    FragmentActivity mActivity;
    ExpandableListView listView;
    View view;
    private Typeface robotoBold;
    List<MeasureDevice> measureDeviceList;
    private RelativeLayout mProgressLayer = null;
    private ProgressBar mProgressBar = null;
    private RelativeLayout mScrollProgressLayer;
    private ProgressBar mScrollProgressBar = null;
    TextView tv_progresstext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in a field. When the fragment's view is created again, the
        // same hierarchy is returned and the list is not fetched a second time.
        if (view == null) {
            view = inflater.inflate(R.layout.measure_device_list_fragment_layout, container, false);
            mActivity = getActivity();

            robotoBold = CommonUtil.getFont(mActivity, 4);

            listView = view.findViewById(R.id.list_view);


            ImageButton bacButton = view.findViewById(R.id.back_button);
            bacButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.onBackPressed();
                }
            });

            // baseView has to be set before getMeasureDeviceList runs, because initProgressBar
            // looks up the progress views through it.
            baseView = view;
            getMeasureDeviceList();
            // Fonts are replaced right after the request is queued, so rows that arrive later are
            // not covered; child rows are restyled on their own in getChildView.
            new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) baseView);
        }
        return view;
    }

    /*
        Initialize Progress Bar
       */
    private void initProgressBar() {
        // Only the full-screen layer, bar and text are looked up here. The scroll layer and scroll
        // bar fields are not assigned anywhere in this class, so ProgressBarAnimation receives
        // them as null.
        mProgressLayer = baseView.findViewById(R.id.progresLayer);
        mProgressBar = baseView.findViewById(R.id.customprogressBar);
        tv_progresstext = baseView.findViewById(R.id.tv_progresstext);
        ProgressBarAnimation.setInstance(mActivity, mProgressLayer, mProgressBar, mScrollProgressLayer, mScrollProgressBar);
        mProgressLayer.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the progress overlay, then queues an asynchronous request; every path through the
     * callback hides the overlay again. Retrofit on Android delivers callbacks on the main thread,
     * which is why they can touch views directly.
     */
    public void getMeasureDeviceList() {
        try {
            initProgressBar();

            // Building retrofit object
            Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create()).build();

            // Object of Interface
            WebAPIInterface iWebAPIInterface = retrofit.create(WebAPIInterface.class);

            // Calling web api using interface
            Call<ResponseBody> call = iWebAPIInterface.getMeasureDevice("application/json");

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // A successful body has to be a JSON array. An object or malformed text
                        // throws, lands in the catch below and shows the generic dialog.
                        if (response.isSuccessful()) {
                            String responseText = response.body().string().trim();
                            JSONArray info = new JSONArray(responseText);
                            parseMeasureDeviceListResponce(info);
                        } else {
                            // For an HTTP error the raw error body text is shown as a toast, and
                            // no adapter is attached to the list.
                            CommonUtil.showToastMessage(mActivity, response.errorBody().string().trim());
                        }
                        ProgressBarAnimation.hideProgress();
                    } catch (Exception ex) {
                        CommonUtil.log(ProfilePictureView.TAG, " setrightswipeapi Error >> " + ex.getMessage());
                        ProgressBarAnimation.hideProgress();
                        CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures are only logged. The overlay is hidden but no message
                    // reaches the user, so the screen stays without a list.
                    CommonUtil.log(ProfilePictureView.TAG, "autome onResponse: " + call.toString() + "   " + t.getLocalizedMessage() + "   " + t.getMessage());
                    ProgressBarAnimation.hideProgress();
                }
            });
        } catch (Exception e) {
            // Catches errors raised while building or queuing the call; nothing is shown to the
            // user.
            Log.e(ProfilePictureView.TAG, "setSignin: " + e.getLocalizedMessage());
        }

    }

    private void parseMeasureDeviceListResponce(JSONArray listArray) {
        // The array is turned back into text so Jackson can bind it. For example, an array of two
        // objects becomes two MeasureDevice entries and so two groups.
        ObjectMapper mapper = new ObjectMapper();

        try {
            measureDeviceList = mapper.readValue(listArray.toString(), new TypeReference<List<MeasureDevice>>() {
            });

            // measureDeviceList is assigned before the adapter is attached, because the adapter's
            // counts and rows read that field on every call.
            MeasureDeviceListAdapter adapter = new MeasureDeviceListAdapter();
            listView.setAdapter(adapter);
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {

                }
            });
            adapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
            // On a binding failure the field keeps its previous value and no adapter is attached.
            CommonUtil.showDialog("Ok", "Oops,Something went wrong!", mActivity);
        }
    }

    /**
     * Maps each device to one group with exactly one child, and both return the same
     * MeasureDevice. All ids are 0 and are declared unstable, so the list view cannot use them to
     * track rows.
     */
    private class MeasureDeviceListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return measureDeviceList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public MeasureDevice getGroup(int groupPosition) {
            return measureDeviceList.get(groupPosition);
        }

        @Override
        public MeasureDevice getChild(int groupPosition, int childPosition) {
            return measureDeviceList.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh row instead of reusing the recycled view passed in.
            // Listeners and visibility therefore start from the layout defaults every time.
            LayoutInflater inflater = mActivity.getLayoutInflater();
            final MeasureDevice measureDevice = measureDeviceList.get(groupPosition);
            view = inflater.inflate(R.layout.measure_device_list_row, viewGroup, false);
            final ImageButton infoButton = view.findViewById(R.id.method_used_info);
            TextView textView = view.findViewById(R.id.method_used_text);
            textView.setText(measureDevice.getName());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection hands the device to the previous screen through the shared
                    // DataStore field, then pops this one.
                    DataStore.measureDevice = measureDevice;
                    mActivity.onBackPressed();
                }
            });
            // The info button is hidden only when the description is null; an empty description
            // still shows it.
            if (measureDevice.getDescr() == null) {
                infoButton.setVisibility(View.GONE);
            }
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the group's single child row; the second argument of expandGroup
                    // animates the expansion.
                    if (!listView.isGroupExpanded(groupPosition))
                        listView.expandGroup(groupPosition, true);
                    else
                        listView.collapseGroup(groupPosition);
                }
            });
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            final MeasureDevice measureDevice = measureDeviceList.get(groupPosition);
            view = inflater.inflate(R.layout.measure_device_list_child_row, viewGroup, false);
            TextView infoText = view.findViewById(R.id.method_used_info_text);
            TextView infoLinkText = view.findViewById(R.id.method_used_info_link);
            // The child reads the same device as its group, so the group position alone picks the
            // data.
            infoText.setText(measureDevice.getDescr());
            infoLinkText.setText(measureDevice.getBuyText());
            // The buy link is hidden only when its text is null, and the click handler is attached
            // either way.
            if (measureDevice.getBuyText() == null) {
                infoLinkText.setVisibility(View.GONE);
            }
            infoLinkText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, NavigateWebsite.class);
                    // The buy URL is passed under "loadurl", with "urlLoad" set to true.
                    intent.putExtra("loadurl", "" + measureDevice.getBuyUrl());
                    intent.putExtra("urlLoad", true);
                    startActivity(intent);
                }
            });


            // The crawler restyles every text view in the child row, so the bold face has to be
            // set on the link afterwards or it would be overwritten.
            new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) view);
            infoLinkText.setTypeface(robotoBold);
            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child rows cannot be selected as list items; the link handles its own clicks.
            return false;
        }
    }


}
