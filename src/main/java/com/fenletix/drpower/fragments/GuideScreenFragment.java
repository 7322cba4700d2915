/*
 * Runs a practice round on the swipe deck with three fixed sample cards before the real device
 * screen. An intro text overlay is stacked on mainLayout, and tapping it reveals a hint asking for
 * a right swipe. A right swipe changes the hint to ask for a left swipe and, 500 ms later, flips
 * which swipe direction the deck hides. A left swipe ends the tutorial with a panel quoting the
 * stored "totalWatts" value. That panel's OK button opens either IdleLoadActivityFragment or
 * SwipeDeckScreenFragment, depending on the "showHogScreen" preference.
 */
package com.fenletix.drpower.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.cardviews.SwipeDeck;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.FontChangeCrawler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideScreenFragment extends Fragment {
    /**
     * Log tag for the adapter's swipe and clear messages; its text is the other screen's class
     * name.
     */
    public String TAG = "SwipeDeckScreenFragment";
    View view;

    ImageButton imgNavigation = null;
    RelativeLayout rlSwipeLast = null;

    private View viewText; // "1"screen text
    LinearLayout ivLeftSwipe; // "1.1"screen left hand swipe image .
    TextView messageId; // "1.2"screen message.
    ImageView  message_icon; // icon
    FrameLayout front_layout;
    FrameLayout last_layout;
    TextView last_layout_text;

    FrameLayout mainLayout;
    TextView userGuiedMassage;


    // The activity reference
    private FragmentActivity mActivity = null;
    //test data
    private String[] titleArray = {"Kitchen Refrigerator", "Automatic Potato Peeler", ""};

    /**
     * Parallel to titleArray by index: position 0 pairs "Kitchen Refrigerator" with fridge_new,
     * and position 2 pairs the empty title with no_image.
     */
    private int[] imageListArray = {R.drawable.fridge_new, R.drawable.peeler, R.drawable.no_image};

    private SwipeDeck cardStack = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured in onCreate because initialMethod, the adapter and the OK handler all use it
        // before or without calling getActivity again.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated tree is kept in a field, so a repeated onCreateView returns it without
        // re-inflating, re-running initialMethod or adding a second intro overlay.
        if (view == null) {
            view = inflater.inflate(R.layout.guide_screen_layout, container, false);
            initialMethod(view);
            new FontChangeCrawler(mActivity, 13).replaceFonts((ViewGroup) view);
            String message="Let Dr. Power know which devices are in your home. Let's try a quick tutorial for practice. <br><br> Swipe left if you " +
                                " <font color='#F98A73'>don't have </font>" +
                                "one and swipe right if you " +
                                " <font color='#F98A73'>do</font> have one." +
                    "</br></br>" +
                    "<font color='#F98A73' <br><br><br>OK</br></br></br>" +
                    " </font>";
            // The custom text view is added last to a FrameLayout, so it draws above the deck
            // until it is hidden.
            viewText = CommonUtil.getCustomTextView(message, getActivity());
            mainLayout.addView(viewText);
            // Tapping the intro shows the hand hint and the right-swipe prompt with right_icon,
            // then hides the overlay. This relies on initialMethod having already bound
            // ivLeftSwipe, messageId and message_icon.
            viewText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivLeftSwipe.setVisibility(View.VISIBLE);
                    messageId.setText(Html.fromHtml("<font color='#F98A73'>Swipe a card right if you</font>"+ " do " + "<font color='#F98A73'> have the shown device. Practice now.</font>"));
                    message_icon.setImageResource(R.drawable.right_icon);
                    messageId.setTypeface(CommonUtil.getFont(getActivity(),20));
                    viewText.setVisibility(View.GONE);
                }

            });
        }
        return view;
    }

    /**
     * The same SwipeViewAdapter object is both the deck's adapter and its event callback, so one
     * object renders the cards and reacts to their swipes.
     */
    private void initialMethod(View view) {
        cardStack = (SwipeDeck) view.findViewById(R.id.swipe_deck);
        // The titles are copied into a new ArrayList, so the adapter's list is separate from
        // titleArray.
        List<String> deviceListItemInfo = new ArrayList<String>(Arrays.asList(titleArray));
        SwipeViewAdapter swipeViewAdapter = new SwipeViewAdapter(deviceListItemInfo, mActivity);
        cardStack.setAdapter(swipeViewAdapter);
        cardStack.setEventCallback(swipeViewAdapter);

        mainLayout = (FrameLayout) view.findViewById(R.id.mainLayout);
        imgNavigation = (ImageButton) view.findViewById(R.id.imgbtnNavigation);
        rlSwipeLast = (RelativeLayout) view.findViewById(R.id.rlSwipeLast);

        ivLeftSwipe = (LinearLayout) view.findViewById(R.id.ivLeftHand);
        messageId = (TextView) view.findViewById(R.id.messageId);
        userGuiedMassage = (TextView) view.findViewById(R.id.userGuiedMassage);
        message_icon = (ImageView) view.findViewById(R.id.message_icon);
        last_layout = (FrameLayout) view.findViewById(R.id.last_layout);
        front_layout = (FrameLayout) view.findViewById(R.id.mainImageLayer);
        last_layout_text = (TextView) view.findViewById(R.id.message);
        TextView ok_button = (TextView) view.findViewById(R.id.ok_button);
        ok_button.setTypeface(CommonUtil.getFont(getActivity(), 4));
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Fragment fragment=null;
                // If "showHogScreen" is true the next screen is IdleLoadActivityFragment,
                // otherwise SwipeDeckScreenFragment. Either way it is registered under the tag
                // "SwipeDeckScreenFragment".
                boolean status = CommonUtil.getBooleanPreference("showHogScreen", getActivity());
                if(status){
                    fragment = new IdleLoadActivityFragment();
                }else{
                    fragment = new SwipeDeckScreenFragment();
                }
                // "bFragmentVisible" is saved as true before the switch happens.
                CommonUtil.saveBooleanPreferences("bFragmentVisible", true, getActivity());
                CommonUtil.switchFragment(mActivity, fragment, R.id.fragment_containerscreen, "SwipeDeckScreenFragment");
            }

        });


        // After 500 ms the deck gets hideLeftSwipe(true). cardSwipedRight later undoes this with
        // hideLeftSwipe(false) and hides right swipes instead.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cardStack.hideLeftSwipe(true);
            }
        }, 500);
    }

    /**
     * A non-static inner class, so the swipe callbacks can change the fragment's views
     * (ivLeftSwipe, last_layout and others) directly.
     */
    public class SwipeViewAdapter extends BaseAdapter implements SwipeDeck.SwipeEventCallback, Serializable {
        public List<String> deviceListItemInfo;
        public Activity mContext;
        /**
         * tempRowView and objViewHolder are fields, not locals, so every getView call overwrites
         * the values left by the previous card.
         */
        private View tempRowView;
        private ViewHolder objViewHolder;


        private SwipeViewAdapter(List<String> deviceListItemInfo, Activity mActivity) {
            this.deviceListItemInfo = deviceListItemInfo;
            this.mContext = mActivity;
        }


        @Override
        public int getCount() {
            return deviceListItemInfo.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself as a boxed Integer, not the title string.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void cardSwipedLeft(int position) {
            ivLeftSwipe.setVisibility(View.GONE);
            String message=
                    "Dr. Power will now show you different devices. You will swipe left or right. Let's figure out what devices are causing your <b> " +
                            CommonUtil.getIntegerPreference("totalWatts", getActivity())+"</b> watt  idle load and the easiest ways to lower it. Now you will...";
            last_layout_text.setText(Html.fromHtml(message));
            last_layout.setVisibility(View.VISIBLE);
            front_layout.setVisibility(View.GONE);

        }

        @Override
        public void cardSwipedRight(final int position) {

            CommonUtil.log(TAG, " Swipe Right position : " + position);
            ivLeftSwipe.setVisibility(View.VISIBLE);
            messageId.setText(Html.fromHtml("<font color='#F98A73'>Swipe a card left if you </font>" + " don't " + "<font color='#F98A73'> have the shown device. Practice now.</font>"));
            message_icon.setVisibility(View.VISIBLE);
            message_icon.setImageResource(R.drawable.lefticon);
            messageId.setTypeface(CommonUtil.getFont(getActivity(), 20));
            // After 500 ms the hidden direction is reversed, so the next practice swipe goes the
            // other way.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardStack.hideRightSwipe(true);
                    cardStack.hideLeftSwipe(false);

                }
            }, 500);
        }

        @Override
        public void cardsDeleted() {

        }

        @Override
        public void allCardCleared() {
            CommonUtil.log(TAG, "Guide Scren All card cleared!");

        }

        @Override
        public void onScroll(float progress) {

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            tempRowView = convertView;
            if (tempRowView == null) {
                LayoutInflater mInflater;
                mInflater = mContext.getLayoutInflater();
                tempRowView = mInflater.inflate(R.layout.widget_inside_layer_guide, parent, false);
                objViewHolder = new ViewHolder();
                objViewHolder.vvpBackground = (ImageView) tempRowView.findViewById(R.id.verticalviewpager);
                objViewHolder.mTitle = (TextView) tempRowView.findViewById(R.id.titleText);
                tempRowView.setTag(objViewHolder);
            } else {
                objViewHolder = (ViewHolder) convertView.getTag();
            }
            if (position <= deviceListItemInfo.size()) {
                String title = deviceListItemInfo.get(position);
                // Every title comes from titleArray, so none is null. The empty third title still
                // passes and shows no_image with blank text.
                if (title != null) {
                    // The same position indexes imageListArray, so card order in both arrays must
                    // match.
                    objViewHolder.vvpBackground.setImageResource(imageListArray[position]);
                    if (objViewHolder.mTitle != null) {
                        objViewHolder.mTitle.setText(title);
                    }
                }
            }
            return tempRowView;
        }

        @Override
        public void cardActionDown() {

        }

        @Override
        public void cardActionUp() {

        }


        @Override
        public void childClickListerner(View clickListener) {

        }

        public class ViewHolder {
            public TextView mTitle;
            public ImageView vvpBackground;
        }
    }
}
