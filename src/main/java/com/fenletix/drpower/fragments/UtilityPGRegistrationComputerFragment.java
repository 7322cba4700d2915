/*
 * Shows how to link a utility account from a computer, with a collapsible block of instructions
 * and a link for reporting a linking problem. The inflated view is cached, so its listeners and
 * the visible flag stay tied to one view for the life of the fragment instance. A boolean
 * preference keyed by the class name hides the problem link on the first visit. Tapping that link
 * stores a received chat message about linking in the chatList preference and opens ChatFragment.
 * The instructions toggle is hidden entirely when the stored utilityId is sce.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.chatView.ChatMessage;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

public class UtilityPGRegistrationComputerFragment extends Fragment {
	TextView showInstruction;
	View view;
	LinearLayout instructionLayout;
	/**
	 * Tracks whether the instructions are expanded. It starts false to match a collapsed layout,
	 * and only the toggle's click handler flips it.
	 */
	boolean visible = false;
	ScrollView scrollView;


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.instructions_layout, container, false);
			showInstruction = view.findViewById(R.id.show_instruction_btn);
			instructionLayout = view.findViewById(R.id.instruction_layout);
			Button backButton = view.findViewById(R.id.back_button);
			LinearLayout problemLayout=(LinearLayout)view.findViewById(R.id.problem_layout);
			// The problem link stays hidden on the first visit only
			if(!CommonUtil.getBooleanPreference("UtilityPGRegistrationComputerFragment", getActivity())) {
				problemLayout.setVisibility(View.GONE);
				CommonUtil.saveBooleanPreferences("UtilityPGRegistrationComputerFragment",true,getActivity());
			}

			problemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message is stored before ChatFragment opens, so the chat screen finds it
					// already in chatList.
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
			scrollView = view.findViewById(R.id.scroll_view);


			if (CommonUtil.getStringPreference("utilityId", getActivity()).equals("sce")) {
				showInstruction.setVisibility(View.GONE);
			}

			showInstruction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap acts on the current state and then flips the flag. From false, the
					// first tap expands with scrolling and shows the hide label and up arrow. The
					// next tap collapses and restores the show label and down arrow.
					if (visible) {
						showInstruction.setText(getString(R.string.show_instructuons));
						showInstruction.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0);
						CommonUtil.collapse(instructionLayout);
					} else {
						showInstruction.setText(getString(R.string.hide_instructuons));
						showInstruction.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0);
						CommonUtil.expandWithScroll(instructionLayout, scrollView);
					}
					visible = !visible;
				}
			});
			new FontChangeCrawler(getActivity(), 8).replaceFonts((ViewGroup) view);

		}
		return view;
	}
}
