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
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.chatView.ChatMessage;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

/**
 * Instruction screen for linking a PG&E account. Its retry button starts registration with false
 * and the fixed utility "pge", whatever utility is stored.
 */
public class UtilityFragmentLinkNowInstruction extends Fragment {

	View view;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is kept in a field and returned on later calls. Listeners and the
		// first-visit check therefore run once per fragment instance, not on every return from the
		// back stack.
		if (view == null) {
			view = inflater.inflate(R.layout.new_activity_instructions, container, false);
			((Button) view.findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
			new FontChangeCrawler(getActivity(), 8).replaceFonts((ViewGroup) view);
			Button attemptAgainButton=(Button)view.findViewById(R.id.okbtn);
			LinearLayout problemLayout=(LinearLayout)view.findViewById(R.id.problem_layout);
			// The problem link stays hidden on the first visit only
			if(!CommonUtil.getBooleanPreference("UtilityFragmentLinkNowInstruction", getActivity())) {
				problemLayout.setVisibility(View.GONE);
				CommonUtil.saveBooleanPreferences("UtilityFragmentLinkNowInstruction",true,getActivity());
			}

			problemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A received chat message about the linking problem is added to the "chatList"
					// preference before ChatFragment is opened.
					CommonUtil.addChatObjectToPreferences("chatList",new ChatMessage(true,
									"Do you have a problem <font color='#F98A73'>linking to your PG&E utility account</font>? Tell us what happened, and we will get back to you shortly.","pge", getString(R.string.app_name),
							"pge",System.currentTimeMillis(), ChatMessage.Status.RECEIVED, null),getActivity());
					CommonUtil.switchFragment(getActivity(),new ChatFragment(),R.id.fragment_containerscreen,"ChatFragment");
				}
			});
			attemptAgainButton.setTypeface(CommonUtil.getFont(getActivity(), 4));
			attemptAgainButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a registration is already recorded, the old one is deleted first.
					// Otherwise registration starts directly. The cast requires the host to be
					// UtlityLinkActivity.
					if (CommonUtil.getBooleanPreference("utilityRegistered", getActivity())) {
						((UtlityLinkActivity) getActivity()).deleteOldRegistration(false, "pge");
					} else {
						((UtlityLinkActivity) getActivity()).performUtilityRegistration(false,"pge");
					}

				}
			});

		}
		return view;
	}
}
