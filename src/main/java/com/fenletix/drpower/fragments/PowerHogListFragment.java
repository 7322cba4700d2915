/*
 * Shows the shared DataStore.rightSelectedList in a RecyclerView through PowerHog_Items_Adapter.
 * It also sets which toolbar icons appear, based on stored boolean preferences. The view is
 * inflated and wired once per instance, then returned again on later onCreateView calls, and
 * onResume tells the adapter to redraw so changes made to the list on other screens show up. A
 * demo overlay appears until the user taps it, which stores a preference so it stays hidden. The
 * icons lead to the add-device screen, the swipe-deck screen, or back.
 */
package com.fenletix.drpower.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenletix.drpower.R;
import com.fenletix.drpower.adapters.PowerHog_Items_Adapter;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;

public class PowerHogListFragment extends Fragment {
    /**
     * Static, so it is shared by all instances; it stays null until the first view is created and
     * is then set to the size-17 app font.
     */
    public static Typeface typeface;
    View BaseView;
    PowerHog_Items_Adapter adapter;
    private Fragment fragment = null;
    private FragmentActivity mActivity = null;
    private ImageView ivAddicon = null;
    private ImageView cardsIcon;
    private ImageView menuidleicon;
    public ImageView ivPinicon;
    public ImageView ivInstructionScreen;
    public LinearLayout llDemoScreen;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, wiring and font replacement run only while BaseView is null; later calls
        // return the cached view.
        if (BaseView == null) {
            BaseView = inflater.inflate(R.layout.activity_result, container, false);
            initView(BaseView);
            //apply the app font to every view of the fragment
            FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
            ViewGroup vg = (ViewGroup) BaseView;
            fontChanger.replaceFonts(vg);
            typeface = CommonUtil.getFont(mActivity, 17);
        }
        return BaseView;
    }



    @Override
    public void onResume() {
        super.onResume();
        // The adapter is created in onCreateView, which runs before onResume, so it is non-null
        // here.
        adapter.notifyDataSetChanged();
    }

    private void initView(View BaseView) {

        RecyclerView rv_PowerHug = (RecyclerView) BaseView.findViewById(R.id.rvPowerHug);
        menuidleicon = (ImageView) BaseView.findViewById(R.id.menuidleicon);
        cardsIcon = (ImageView) BaseView.findViewById(R.id.cards_icon);
        ivAddicon = (ImageView) BaseView.findViewById(R.id.ivAddicon);
        ivPinicon = (ImageView) BaseView.findViewById(R.id.pinicon);
        ivInstructionScreen = (ImageView) BaseView.findViewById(R.id.ivInstructionScreen);

        llDemoScreen = (LinearLayout) BaseView.findViewById(R.id.lldemoScreen);

        // The overlay is shown until the instruction image is tapped, which stores true under the
        // same key.
        boolean demoStatus = CommonUtil.getBooleanPreference("PowerhoglistDemo", mActivity);
        if (!demoStatus){
            llDemoScreen.setVisibility(View.VISIBLE);
        }

        boolean noCards = CommonUtil.getBooleanPreference("noCards", mActivity);

        // Exactly one of the two icons stays visible: when noCards is true the menu icon shows,
        // otherwise the cards icon shows.
        if (noCards){
           cardsIcon.setVisibility(View.GONE);
        }else {
            menuidleicon.setVisibility(View.GONE);
        }

        ivInstructionScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.saveBooleanPreferences("PowerhoglistDemo",true,mActivity);
                llDemoScreen.setVisibility(View.GONE);
            }
        });

        // The adapter gets the shared list object itself, so outside changes to it appear after
        // notifyDataSetChanged.
        adapter = new PowerHog_Items_Adapter(mActivity, this, DataStore.rightSelectedList);
        rv_PowerHug.setAdapter(adapter);
        rv_PowerHug.setLayoutManager(new WrapContentLinearLayoutManager(mActivity));
        // A pool limit of zero for view type 0 means holders of that type are never reused from
        // the pool and new ones are created.
        rv_PowerHug.getRecycledViewPool().setMaxRecycledViews(0, 0);

        boolean isadimLogIn = CommonUtil.getBooleanPreference("adminLogin", mActivity);
        // With adminLogin set, the add icon is disabled, and a disabled view does not deliver the
        // click set below.
        if (isadimLogIn){
            ivAddicon.setEnabled(false);
        }

        ivAddicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment = new AddNewDeviceFragment();
                CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "AddNewDeviceFragment");

            }
        });

        cardsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the reverse transition, tagged with the same string as the add-device
                // screen.
                CommonUtil.switchFragmentReverse(mActivity, new SwipeDeckScreenFragment(), R.id.fragment_containerscreen, "AddNewDeviceFragment");
            }
        });

        menuidleicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Wraps LinearLayoutManager so an IndexOutOfBoundsException thrown during a layout pass is
     * caught and dropped, not passed on out of onLayoutChildren.
     */
    public class WrapContentLinearLayoutManager extends LinearLayoutManager {

        public WrapContentLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
            }
        }

    }
}
