/*
 * Lets the user choose between linking a utility account from a mobile device or from a computer,
 * branching on the utilityId preference read when the view is first inflated. For sce, the company
 * image is set, and the mobile option calls the host UtlityLinkActivity: deleteOldRegistration
 * when utilityRegistered is set, performUtilityRegistration otherwise. For any other utility,
 * mobile opens the link-now instructions instead. The computer option always opens the computer
 * instructions screen and then makes the same activity calls with true. A first-visit flag hides
 * the problem link, which stores a chat message and opens ChatFragment.
 */
package com.fenletix.drpower.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.UtlityLinkActivity;
import com.fenletix.drpower.chatView.ChatMessage;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

public class UtilityPGRegistrationFragment extends Fragment {

	TextView computer;
	TextView mobile;
	View view;
	/**
	 * Read from preferences once at inflation. Because the view is cached, a later change to
	 * utilityId is not seen until a new fragment instance is made.
	 */
	String selectedUtility;
	private ImageView companyImage;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.pg_layout, container, false);
			computer = view.findViewById(R.id.computer_img);
			companyImage = view.findViewById(R.id.company_image);
			Button backButton = view.findViewById(R.id.back_button);
			LinearLayout problemLayout=(LinearLayout)view.findViewById(R.id.problem_layout);
			// The problem link stays hidden on the first visit only
			if(!CommonUtil.getBooleanPreference("UtilityPGRegistrationFragment", getActivity())) {
				problemLayout.setVisibility(View.GONE);
				CommonUtil.saveBooleanPreferences("UtilityPGRegistrationFragment",true,getActivity());
			}

			problemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.addChatObjectToPreferences("chatList",new ChatMessage(true,
							"Do you have a problem <font color='#F98A73'>linking to your PG&E utility account</font>? Tell us what happened, and we will get back to you shortly.","pge",getString(R.string.app_name),
							"pge",System.currentTimeMillis(), ChatMessage.Status.RECEIVED, null),getActivity());
					CommonUtil.switchFragment(getActivity(),new ChatFragment(),R.id.fragment_containerscreen,"ChatFragment");
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});

			mobile = view.findViewById(R.id.mobile_img);
			selectedUtility = CommonUtil.getStringPreference("utilityId", getActivity());
			// Any value other than sce falls to the else branch, which leaves companyImage as the
			// layout set it.
			if (selectedUtility.equals("sce")) {
				companyImage.setImageResource(R.drawable.sce);

				mobile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The cast assumes the host activity is UtlityLinkActivity. The false
						// argument marks the mobile path, against true from the computer option
						// below.
						if (CommonUtil.getBooleanPreference("utilityRegistered", getActivity())) {
							((UtlityLinkActivity) getActivity()).deleteOldRegistration(false, "sce");
						} else {
							((UtlityLinkActivity) getActivity()).performUtilityRegistration(false,"sce");
						}
					}
				});
			} else {
				mobile.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.switchFragment(getActivity(), new UtilityFragmentLinkNowInstruction(), R.id.fragment_containerscreen, "UtilityFragmentQuestion1");
					}
				});
			}

			computer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The screen switch is requested before the registration call. The
					// utilityRegistered flag then chooses between deleting the old registration
					// and registering fresh, with selectedUtility passed as it was read at
					// inflation.
					CommonUtil.switchFragment(getActivity(), new UtilityPGRegistrationComputerFragment(), R.id.fragment_containerscreen, "UtilityFragmentQuestion1");
					if (CommonUtil.getBooleanPreference("utilityRegistered", getActivity())) {
						((UtlityLinkActivity) getActivity()).deleteOldRegistration(true, selectedUtility);
					} else {
						((UtlityLinkActivity) getActivity()).performUtilityRegistration(true, selectedUtility);
					}
				}
			});


			new FontChangeCrawler(getActivity(), 8).replaceFonts((ViewGroup) view);
		}
		return view;
	}
}
