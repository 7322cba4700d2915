/*
 * Shows the first question's three answer choices and records which one the user picks. The view
 * is inflated once and kept in a field, so later onCreateView calls hand back the same view with
 * its listeners already bound. Tapping choice 1, 2 or 3 saves that digit as a string under
 * question1Answer in preferences and then moves the container on to UtilityFragmentQuestion2. The
 * back button defers to the host activity's back handling.
 */
package com.fenletix.drpower.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

public class UtilityFragmentQuestion1 extends Fragment {

	View view;
	LinearLayout layout1;
	LinearLayout layout2;
	LinearLayout layout3;
	Button backButton;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// When this fragment instance is shown again, for example after returning from the back
		// stack, this guard skips inflating and wiring listeners a second time, and the fields
		// keep pointing at the first inflated widgets.
		if (view == null) {
			view = inflater.inflate(R.layout.homelayout, container, false);
			layout1 = view.findViewById(R.id.options_layout1);
			layout2 = view.findViewById(R.id.options_layout2);
			layout3 = view.findViewById(R.id.options_layout3);
			backButton = view.findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
			new FontChangeCrawler(getActivity(), 8).replaceFonts((ViewGroup) view.findViewById(R.id.content));
			layout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The answer is written before the switch, so it is already stored when the
					// next question opens. Picking again on a later visit overwrites the same key
					// rather than adding another.
					CommonUtil.saveStringPreferences("question1Answer", "1", getActivity());
					CommonUtil.switchFragment(getActivity(), new UtilityFragmentQuestion2(), R.id.fragment_containerscreen, "UtilityFragmentQuestion2");
				}
			});
			layout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.saveStringPreferences("question1Answer", "2", getActivity());
					CommonUtil.switchFragment(getActivity(), new UtilityFragmentQuestion2(), R.id.fragment_containerscreen, "UtilityFragmentQuestion2");
				}
			});
			layout3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.saveStringPreferences("question1Answer", "3", getActivity());
					CommonUtil.switchFragment(getActivity(), new UtilityFragmentQuestion2(), R.id.fragment_containerscreen, "UtilityFragmentQuestion2");
				}
			});

		}
		return view;
	}
}
