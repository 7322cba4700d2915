/*
 * Shows the final feedback screen, inflated once and reused. Its OK button pops three back-stack
 * entries in a row.
 */
package com.fenletix.drpower.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.FontChangeCrawler;

public class UserFeedBackFragment3 extends Fragment {

	View view;
	FragmentActivity mActivity;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.user_feedback_3_layout, container, false);
			mActivity = getActivity();
			Button ok = (Button) view.findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each pop runs synchronously before the next one. How far back this lands
					// depends on how many entries the preceding screens added through
					// switchFragment.
					mActivity.getSupportFragmentManager().popBackStackImmediate();
					mActivity.getSupportFragmentManager().popBackStackImmediate();
					mActivity.getSupportFragmentManager().popBackStackImmediate();
				}
			});
			new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup)view);
		}
		return view;
	}
}
