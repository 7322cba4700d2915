/*
 * Tab that shows the total idle load and how many watts of it are identified or estimated, from
 * percentages in DataStore. The view is kept in a field, so later onCreateView calls return it
 * without inflating or filling it again. New values arrive only through setWatts. setWatts needs
 * that view, so it can be called only after the first onCreateView.
 */
package com.fenletix.drpower.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;

/*
Tab showing how much of the idle load is identified and how much is still estimated.
 */
public class IdleLoadRightFragment extends Fragment {

    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.idle_load_right_layout, container, false);
            // Starts from the saved total, which is 0 until the server value has been stored.
            setWatts(CommonUtil.getIntegerPreference("totalWatts", getActivity()));

            new FontChangeCrawler(getActivity(), 13).replaceFonts((ViewGroup) view);
            ((TextView) view.findViewById(R.id.idle_right_total)).setTypeface(CommonUtil.getFont(getActivity(), 17));
        }
        return view;
    }

    /*
    The idle load may come from the server after the tab is shown
     */
    public void setWatts(int totalWatts) {
        int identified = DataStore.getPercentIdentified();
        int estimated = DataStore.getPercentEstimated();
        ((TextView) view.findViewById(R.id.idle_right_total)).setText(getString(R.string.idle_right_total, totalWatts));
        ((TextView) view.findViewById(R.id.idle_right_identified)).setText(getString(R.string.idle_right_identified, totalWatts * identified / 100, identified));
        ((TextView) view.findViewById(R.id.idle_right_estimated)).setText(getString(R.string.idle_right_estimated, totalWatts * estimated / 100, estimated));
    }
}
