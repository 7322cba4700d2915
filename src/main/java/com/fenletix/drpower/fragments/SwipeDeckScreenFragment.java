/*
 * Shows the devices held in DataStore as a swipeable card deck: a right swipe marks a device as
 * owned and opens its detail screen, and a left swipe drops it from the deck. Both swipes report a
 * quantity through the hosting DrPowerLauncher. onCreate picks the access token. onCreateView then
 * either builds the deck, when DataStore.currentList already has devices, or asks the launcher to
 * fetch the list. initView copies the shared list into the local cardList and wires the inner
 * adapter as both the card source and the swipe event callback, so swipes change cardList and the
 * DataStore lists together. updatePlugCicleProgress compares the current percentages with the
 * previous ones stored in DataStore to show the gain and may move on to the feedback or hog
 * screen.
 */
package com.fenletix.drpower.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.adapters.SlidingImage_Adapter;
import com.fenletix.drpower.cardviews.SwipeDeck;
import com.fenletix.drpower.model.Device;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.Constants;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.FontChangeCrawler;
import com.fenletix.drpower.views.CardDeckViewPager;
import com.fenletix.drpower.views.CircleProgressBar;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * This page shows the list of devices as cards; the user swipes right for devices they own
 * and left for ones they don't. The swipe deck then shows the next element of cardList.
 */
public class SwipeDeckScreenFragment extends Fragment implements DrPowerLauncher.ProgressChangedListener {

    /**
     * Holder of the row most recently bound in getView; it is overwritten on every call, so it
     * only describes the last card built.
     */
    public SwipeViewAdapter.ViewHolder objViewHolder;
    public TextView ivInstructionScreen;
    /**
     * Index just past the last swiped or deferred card; the ask-later button acts only while this
     * is below the last index of cardList.
     */
    int currentPosition = 0;
    View baseview;
    /**
     * Local ordered copy of the devices; adapter positions and the deck count refer to this list,
     * not to DataStore.currentList.
     */
    List<Device> cardList;
    private FragmentActivity mActivity = null;
    private ImageView ivPlug = null;
    private SwipeDeck cardStack = null;
    private SwipeViewAdapter adapter = null;
    /**
     * Once true, onScroll no longer shows the instruction overlay; any swipe sets it, as does the
     * overlay itself.
     */
    private boolean fridgeInstructionShown;
    private ImageButton imgNavigation = null, imgMenuicon = null;
    private RelativeLayout rlSwipeLast = null;
    private SlidingImage_Adapter slidgingadapter;
    private LinearLayout llInstructionScreen;
    private CircleProgressBar progress;
    private TextView txtvAskLater;
    private Button okButton;
    public  FrameLayout mainImageLayer;
    /**
     * The row view most recently returned by getView.
     */
    public  View tempRowView;
    /**
     * Set in onCreate; onCreateView only requests the device list when it is non-null.
     */
    public  String acessToken;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Without a connection only a dialog is shown; setup continues anyway.
        if (!CommonUtil.isConnectedToInternet(mActivity)) {
            CommonUtil.showNoNetworkDialog(mActivity);
        }

        ((DrPowerLauncher) getActivity()).setProgressChangedListener(this);

        // An admin login reads the admin token; otherwise the user token is read.
        if (CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
            acessToken = CommonUtil.getStringPreference("admin_acsess_token",
                    getActivity()); //Get Authentication
        } else {
            acessToken = CommonUtil.getStringPreference("Userauth",
                    getActivity()); //Get Authentication
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        baseview = inflater.inflate(R.layout.swipedeck_fragment_layout, container, false);
        // With an empty or missing list, initView is never run here, so the deck views stay
        // unbound and ivInstructionScreen stays null; the launcher is only asked to fetch the list
        // when a token exists.
        if (DataStore.currentList != null && DataStore.currentList.size() > 0) {
            initView(baseview);
            updatePlugCicleProgress();
        } else {
            {
                if (acessToken != null)
                    ((DrPowerLauncher) getActivity()).getDeviceListFromServer(false);
            }
        }
        // The size-13 font is applied to the whole tree first, so the size-20 font set just below
        // on the instruction text is the one that stays.
        FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
        fontChanger.replaceFonts((ViewGroup) this.baseview);

        // Null when initView was skipped because the list was empty.
        if(ivInstructionScreen != null)
            ivInstructionScreen.setTypeface(CommonUtil.getFont(getActivity(), 20));
        return baseview;
    }


    private void initView(View baseview) {
        mainImageLayer = baseview.findViewById(R.id.mainImageLayer);
        ivInstructionScreen = baseview.findViewById(R.id.ivInstructionScreen);
        cardStack = baseview.findViewById(R.id.swipe_deck);

        // The static card count on SwipeDeck is the smaller of the list size and 3, e.g. 2 devices
        // give 2 visible cards and 5 give 3.
        if (DataStore.currentList.size() < 3)
            SwipeDeck.NUMBER_OF_CARDS = DataStore.currentList.size();
        else
            SwipeDeck.NUMBER_OF_CARDS = 3;

        // The copy keeps later removals away from DataStore.currentList. removeAll followed by
        // addAll moves deferred devices to the end in askLaterList order: current [A,B,C] with
        // askLater [B] becomes [A,C,B]. Deferred devices missing from the current list are
        // appended as well.
        cardList = new ArrayList<>(DataStore.currentList);
        cardList.removeAll(DataStore.askLaterList);  /*This line makes ask later card in last Index*/
        cardList.addAll(DataStore.askLaterList);

        // One adapter both supplies the cards and receives the deck's swipe callbacks.
        adapter = new SwipeViewAdapter(mActivity);
        cardStack.setAdapter(adapter);
        cardStack.setEventCallback(adapter);
        ivPlug = baseview.findViewById(R.id.pinicon);
        progress =baseview.findViewById(R.id.custom_progressBar);
        // The primary progress is the identified percentage; the secondary adds the estimated
        // percentage on top of it.
        progress.setMax(100);

         llInstructionScreen = baseview.findViewById(R.id.llInstructionScreen);
        // Tapping the overlay dismisses it early and turns left swiping back on after onScroll
        // disabled it.
        llInstructionScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llInstructionScreen.setVisibility(View.GONE);
                cardStack.hideLeftSwipe(false);

            }
        });

        // For admins both swipe directions are disabled 500 ms after setup, and the swipe
        // callbacks below also ignore admin sessions.
        if (CommonUtil.getBooleanPreference("adminLogin", mActivity))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cardStack.hideLeftSwipe(true);
                    cardStack.hideRightSwipe(true);
                }
            }, 500);


        txtvAskLater = baseview.findViewById(R.id.txtvAskLater);
        txtvAskLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // askLater returns the index of the deferred card. That device is moved to the end
                // of cardList and to the end of askLaterList; removing it first keeps it from
                // appearing twice. Both notify calls make the deck rebuild its card views.
                if (currentPosition < cardList.size() - 1) {
                    int indexSelected = cardStack.askLater();
                    Device selectedItem = cardList.remove(indexSelected);
                    cardList.add(selectedItem);
                    DataStore.askLaterList.remove(selectedItem);
                    DataStore.askLaterList.add(selectedItem);
                    currentPosition = indexSelected + 1;
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();

                }
            }
        });

        imgMenuicon =baseview.findViewById(R.id.menuicon);
        imgNavigation =baseview.findViewById(R.id.imgbtnNavigation);
        // The hog-list button appears only after the hog screen flag is saved and at least one
        // device has been swiped right.
        if (CommonUtil.getBooleanPreference("showHogScreen",getActivity()) && DataStore.rightSelectedList.size() > 0) {
            imgNavigation.setVisibility(View.VISIBLE);
        }

        rlSwipeLast =baseview.findViewById(R.id.rlSwipeLast);

        okButton = baseview.findViewById(R.id.btn_ok);
        // The menu icon opens IdleLoadActivityFragment without arguments.
        imgMenuicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdleLoadActivityFragment idleLoadFragment = new IdleLoadActivityFragment();
                CommonUtil.switchFragmentReverse
                        (mActivity, idleLoadFragment, R.id.fragment_containerscreen, "IdleLoadActivityFragment");
            }
        });

        // The OK button belongs to the end-of-deck layout; it records the noCards preference
        // before replacing this screen with the hog list.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.saveBooleanPreferences("noCards", true, getActivity());
                PowerHogListFragment powerHogListFragment = new PowerHogListFragment();
                CommonUtil.replaceFragment(mActivity, powerHogListFragment, R.id.fragment_containerscreen
                        , "PowerHogListFragement");
            }
        });

        ivPlug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plug icon opens the same idle-load fragment as the menu icon but passes
                // showscreen = MENUPLUG.
                Bundle b = new Bundle();
                b.putString("showscreen", "MENUPLUG");
                IdleLoadActivityFragment idleLoadFragment = new IdleLoadActivityFragment();
                idleLoadFragment.setArguments(b);
                CommonUtil.switchFragmentReverse
                        (mActivity, idleLoadFragment, R.id.fragment_containerscreen, "IdleLoadActivityFragment");
            }
        });


        imgNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PowerHogListFragment powerHogListFragment = new PowerHogListFragment();
                CommonUtil.switchFragment
                        (mActivity, powerHogListFragment, R.id.fragment_containerscreen, "PowerHogListFragement");
            }
        });
    }

    @Override
    public void progressChanged() {
    }

    /**
     * Reads the current percentages, the answered-question count and the elapsed usage time. It
     * then either switches to the feedback screen or shows the gain since the last right swipe and
     * updates the progress ring.
     */
    private void updatePlugCicleProgress() {
        int percentEstimated = DataStore.getPercentEstimated();
        int percentIdentifed = DataStore.getPercentIdentified();

        int iQuesCount = CommonUtil.getIntegerPreference("userAnswerCount",mActivity);
        // Elapsed usage in milliseconds: now minus AppStartTime plus TimeConsumed; the threshold
        // 20*60*1000 is 1,200,000 ms, or 20 minutes.
        long feedBackTime = (new Date()).getTime()- CommonUtil.getLongPreference("AppStartTime", mActivity)
                +  CommonUtil.getLongPreference("TimeConsumed", mActivity);

        // Feedback is shown once, when it was never shown, identified plus estimated is at least
        // 90 or at least 7 answers were given, and 20 minutes have passed. For example, 50+45=95
        // after 21 minutes opens UserFeedBackFragment1.
        if(!CommonUtil.getBooleanPreference("userFeedbackShown", mActivity) && (percentEstimated +
            percentIdentifed >= 90 || iQuesCount >= 7) && feedBackTime >= 20*60*1000)
            CommonUtil.switchFragment(mActivity, new UserFeedBackFragment1(), R.id.fragment_containerscreen, "UserFeedBackFragment1");
        else {
            // The gain display runs while the previous total is at most 100 or the hog screen has
            // not yet been shown.
            if (DataStore.percentEstimatedPrevious + DataStore.percentIdentifiedPrevious <= 100 ||
                    !CommonUtil.getBooleanPreference("showHogScreen", getActivity())) {
                // Gain against the previous snapshot, e.g. previous 30+10=40 and current 35+12=47
                // give diff 7, shown through the percent string next to the image of the last
                // right-swiped device.
                int diff = percentEstimated + percentIdentifed - (DataStore.percentEstimatedPrevious + DataStore.percentIdentifiedPrevious);
                if (diff > 0) {
                    // The current values become the new snapshot, so a later call measures its
                    // gain from here.
                    DataStore.percentEstimatedPrevious = percentEstimated;
                    DataStore.percentIdentifiedPrevious = percentIdentifed;

                    ImageView imgSwiped = baseview.findViewById(R.id.device_image);
                    TextView textPercent = baseview.findViewById(R.id.percentage);
                    textPercent.setText(String.format(getString(R.string.percent), diff));
                    // imagePrevious is the first picture of the device last swiped right, stored
                    // in cardSwipedRight.
                    String sImgUrl = Constants.IMAGE_URL + DataStore.imagePrevious;
                    Picasso.with(getActivity()).load(sImgUrl).into(imgSwiped);
                    CommonUtil.fadeInAnimationWithHide(imgSwiped, getActivity());
                    CommonUtil.fadeInAnimationWithHide(textPercent, getActivity());


                    DataStore.percentEstimatedPrevious = percentEstimated;
                    DataStore.percentIdentifiedPrevious = percentIdentifed;
                    progress.setProgress(DataStore.getPercentIdentified());
                    progress.setSecondaryProgress(DataStore.getPercentEstimated() + DataStore.getPercentIdentified());


                }
                // When the total reaches 100 for the first time, touches are blocked and
                // showHogScreen is saved, so this branch runs only once. After 2000 ms touches are
                // restored and the screen is replaced with the idle-load fragment carrying
                // showHogScreen = true.
                if (DataStore.getPercentIdentified() + DataStore.getPercentEstimated() >= 100 && !CommonUtil.getBooleanPreference("showHogScreen", getActivity())) {
                    // Block touches until the hog screen has been shown
                    mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    Bundle b = new Bundle();
                    b.putBoolean("showHogScreen", true);
                    CommonUtil.saveBooleanPreferences("showHogScreen", true, getActivity());
                    final IdleLoadActivityFragment idleLoadFragment = new IdleLoadActivityFragment();
                    idleLoadFragment.setArguments(b);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed task checks mActivity before touching its window.
                            if (mActivity != null) {
                                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                                CommonUtil.replaceFragment(mActivity, idleLoadFragment, R.id.fragment_containerscreen, "IdleLoadActivityFragment");
                            }
                        }
                    }, 2000);

                }
            }

        }
        // This runs on every path, including the feedback switch, so the snapshot and the ring
        // always end up matching the current values.
        DataStore.percentEstimatedPrevious = percentEstimated;
        DataStore.percentIdentifiedPrevious = percentIdentifed;
        progress.setProgress(DataStore.getPercentIdentified());
        progress.setSecondaryProgress(DataStore.getPercentEstimated() + DataStore.getPercentIdentified());

        // An empty deck reveals the end-of-deck layout with the OK button.
        if (cardList.size() == 0) {
            rlSwipeLast.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This class is used to set Data into Swipe Deck Cards from cardList (local)
     */
    public class SwipeViewAdapter extends BaseAdapter implements SwipeDeck.SwipeEventCallback, Serializable {
        /**
         * Passed to SlidingImage_Adapter when each card's picture pager is built.
         */
        public Activity mContext;


        private SwipeViewAdapter(Activity context) {
            this.mContext = context;
        }

        /**
         * The deck size follows cardList, so removing a device there shrinks the deck.
         */
        @Override
        public int getCount() {
            return cardList.size();

        }

        /**
         * getItem and getItemId both return the position itself; the device is read from cardList,
         * which getList exposes.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The view-detail and OK buttons toggle one shared DataStore flag, so the description
         * state applies to every card and persists after this fragment is gone.
         */
        @Override
        public void childClickListerner(View view) {
            if (view.getId() == R.id.view_detail) {
                DataStore.descriptionShown = true;
                this.notifyDataSetInvalidated();
                this.notifyDataSetChanged();
            } else if (view.getId() == R.id.ok_button) {
                DataStore.descriptionShown = false;
                this.notifyDataSetInvalidated();
                this.notifyDataSetChanged();
            }

        }

        public List<Device> getList() {
            return cardList;
        }

        @Override
        public void cardSwipedLeft(int position) {
            // Left swipes are ignored for admins. The device leaves only cardList and
            // askLaterList; DataStore.currentList keeps it, so the next initView shows it again. A
            // quantity of 0 is sent with the user token.
            if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                currentPosition = position + 1;
                fridgeInstructionShown = true;
                Device selectedItem = cardList.get(position);
                // The last-card check must come before the removal, while the size still includes
                // this card.
                if (position == cardList.size() - 1)
                    rlSwipeLast.setVisibility(View.VISIBLE);

                cardList.remove(position);
                if (DataStore.askLaterList.contains(selectedItem))
                    DataStore.askLaterList.remove(selectedItem);

                adapter.notifyDataSetInvalidated();
                adapter.notifyDataSetChanged();
                ((DrPowerLauncher) mActivity).updateDeviceQuantity
                        (CommonUtil.getStringPreference("Userauth", getActivity()),
                                String.valueOf(selectedItem.getId()), 0);
            }
        }

        @Override
        public void cardSwipedRight(int position) {
            // Right swipes are ignored for admins. The device is marked owned with count 1, added
            // to rightSelectedList and removed from DataStore.currentList and askLaterList, so it
            // is gone from the deck once it is rebuilt from DataStore.
            if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                currentPosition = position + 1;
                fridgeInstructionShown = true;
                Device selectedItem = cardList.get(position);

                selectedItem.setOwned(true);
                selectedItem.setCount(1);
                DataStore.rightSelectedList.add(selectedItem);
                DataStore.currentList.remove(selectedItem);
                if (DataStore.askLaterList.contains(selectedItem))
                    DataStore.askLaterList.remove(selectedItem);

                // The current percentages are copied into the previous fields here, which
                // updatePlugCicleProgress later compares against; the first picture also becomes
                // imagePrevious, so getPics must not be empty.
                DataStore.percentEstimatedPrevious = DataStore.percentEstimated;
                DataStore.percentIdentifiedPrevious = DataStore.percentIdentified;
                DataStore.imagePrevious = selectedItem.getPics().get(0);

                // The device is passed as a Serializable argument to the detail screen, and a
                // quantity of 1 is reported with the user token.
                Bundle b = new Bundle();
                b.putSerializable("selectedItem", selectedItem);
                PowerHogDetailFragmentSwiped powerHogDetailFragmentSwiped = new PowerHogDetailFragmentSwiped();
                powerHogDetailFragmentSwiped.setArguments(b);
                CommonUtil.switchFragment(mActivity, powerHogDetailFragmentSwiped, R.id.fragment_containerscreen, "PowerHogDetailFragmentSwiped");
                ((DrPowerLauncher) mActivity).updateDeviceQuantity
                        (CommonUtil.getStringPreference("Userauth", getActivity()),
                                String.valueOf(selectedItem.getId()), 1);
            }

        }

        @Override
        public void cardActionDown() {
        }

        @Override
        public void cardActionUp() {
        }


        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onScroll(float scrollProgressPercent) {

            // A drag past -0.3 shows the instruction overlay once, and only when getcarddetail is
            // true. Left swiping is disabled while the overlay is up, and both are restored after
            // 2000 ms unless a tap dismissed the overlay first.
            if (!CommonUtil.getBooleanPreference("adminLogin", mActivity)) {
                float positionFactor = scrollProgressPercent;
                if (positionFactor < -0.3 && !fridgeInstructionShown && cardStack.getcarddetail()) {
                    cardStack.hideLeftSwipe(true);
                    llInstructionScreen.setVisibility(View.VISIBLE);
                    fridgeInstructionShown = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            llInstructionScreen.setVisibility(View.GONE);
                            cardStack.hideLeftSwipe(false);
                        }
                    }, 2000);
                }
            }
        }


        @Override
        public void allCardCleared() {

        }

        @Override
        public void cardsDeleted() {

        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public View getView(int position, View swipeView, ViewGroup parent) {
            tempRowView = swipeView;
            if (tempRowView == null) {
                LayoutInflater inflater = mActivity.getLayoutInflater();
                tempRowView = inflater.inflate
                        (R.layout.widget_inside_layer, parent, false);
                objViewHolder = new ViewHolder();

                objViewHolder.vvpBackground = tempRowView.findViewById(R.id.verticalviewpager);
                objViewHolder.indicator = tempRowView.findViewById(R.id.circleIndicatorInsideLayer);
                objViewHolder.mainFrame = tempRowView.findViewById(R.id.frameInsideMain);
                objViewHolder.fl_cardcontiner= tempRowView.findViewById(R.id.fl_cardcontiner);
                objViewHolder.bottmFrame =tempRowView.findViewById(R.id.bottomCountingLayout);
                objViewHolder.mTitle= tempRowView.findViewById(R.id.titleText);
                objViewHolder.subTitle =tempRowView.findViewById(R.id.subTitleText);
                objViewHolder.description = tempRowView.findViewById(R.id.viewText);
                objViewHolder.okayButton = tempRowView.findViewById(R.id.ok_button);

                tempRowView.setTag(objViewHolder);



                FontChangeCrawler fontChanger = new FontChangeCrawler(mActivity, 13);
                fontChanger.replaceFonts((ViewGroup) tempRowView);

                Typeface robotoRegular = CommonUtil.getFont(mActivity, 17);
                objViewHolder.view_description = tempRowView.findViewById(R.id.view_detail);
                objViewHolder.okayButton.setTypeface(robotoRegular);
                Typeface typeface = CommonUtil.getFont(mActivity, 13);
                objViewHolder.mTitle.setTypeface(typeface);
                objViewHolder.description.setTypeface(typeface);
            } else {
                objViewHolder = (ViewHolder) tempRowView.getTag();

            }
            // Positions beyond cardList only hide the plug icon instead of binding a device.
            if (position <= cardList.size()) {

                Device currentItem = cardList.get(position);
                if (currentItem != null) {
                    // Each bind builds a new picture pager adapter from the device's pictures,
                    // with a vertical indicator. The pager is given the deck so it can work
                    // alongside card swiping.
                    slidgingadapter =   new SlidingImage_Adapter(mContext, currentItem.getPics());
                    objViewHolder.vvpBackground.setAdapter(slidgingadapter);
                    objViewHolder.indicator.setViewPager(objViewHolder.vvpBackground);
                    objViewHolder.indicator .setOrientation(CircleIndicator.VERTICAL);
                    objViewHolder.vvpBackground.setSwipeCard(cardStack);
                    if(objViewHolder.mTitle != null) {
                        objViewHolder.mTitle.setText(currentItem.getName());
                        objViewHolder.subTitle.setText(currentItem.getSubtitle());
                        objViewHolder.description.setText(currentItem.getDescr());
                    }
                    // While the shared flag is set, the description and OK button show and the
                    // view-detail button hides; otherwise it is the reverse.
                    if (DataStore.descriptionShown) {
                        objViewHolder.okayButton.setVisibility(View.VISIBLE);
                        objViewHolder.description.setVisibility(View.VISIBLE);
                        objViewHolder.view_description.setVisibility(View.GONE);

                    } else {
                        objViewHolder.okayButton.setVisibility(View.GONE);
                        objViewHolder.description.setVisibility(View.GONE);
                        objViewHolder.view_description.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                ivPlug.setVisibility(View.INVISIBLE);
            }
            // Raising the bottom frame keeps it drawn above the picture pager.
            objViewHolder.bottmFrame.bringToFront();

            return tempRowView;
        }

        /**
         * Caches the child views of one inflated card so findViewById runs once per row;
         * okayButton is package-private while the other fields are public.
         */
        public class ViewHolder {
            public CardDeckViewPager vvpBackground;
            public FrameLayout mainFrame;
            public RelativeLayout bottmFrame;
            public CircleIndicator indicator;
            public TextView mTitle;
            public    TextView subTitle;
            public    TextView description;
            public FrameLayout fl_cardcontiner;
            public ImageButton view_description;
            Button okayButton;
        }


    }



}
