/*
 * Shows a chat screen for one room address built from the stored "id" preference, and links it to
 * a background connection service through broadcasts. onCreateView starts the service when it is
 * disconnected and shows a progress overlay until it connects; a send click broadcasts the typed
 * text and destination, then adds the message to the ChatView. onResume registers one receiver for
 * new-message and authenticated broadcasts, clears the notification count, the badge and
 * notification 1, and marks the fragment visible in DataStore. onPause and onDestroy clear that
 * flag, and onDestroyView unregisters the receiver so the next onResume builds a new one.
 */
package com.fenletix.drpower.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenletix.drpower.R;
import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.chatView.ChatView;
import com.fenletix.drpower.chatView.RoosterConnection;
import com.fenletix.drpower.chatView.RoosterConnectionService;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;
import com.fenletix.drpower.util.ProgressBarAnimation;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ChatFragment extends Fragment {

    private static final String TAG = "ChatActivity";

    /**
     * Starts with only the new-message action; registerReceiver adds the authenticated action to
     * this same filter just before registering, each time it creates a receiver.
     */
    IntentFilter filter = new IntentFilter("com.blikoon.rooster.newmessage");
    EditText inputText;
    private String contactJid;

    private View baseView;
    private RelativeLayout mProgressLayer = null;
    private ProgressBar mProgressBar = null;
    private ProgressBar mScrollProgressBar = null;
    private RelativeLayout mScrollProgressLayer;
    FragmentActivity mActivity;
    TextView tv_progresstext;
    private ChatView mChatView;
    private BroadcastReceiver mBroadcastReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_chat, container, false);

           mActivity = getActivity();

        baseView = view;
        contactJid = "visitor." + CommonUtil.getStringPreference("id", mActivity) + "@conference.messaging.example";

        // Three cases: DISCONNECTED starts the service and shows the overlay, any other
        // non-connected state only shows the overlay, and CONNECTED only logs the state name.
        if (RoosterConnectionService.getState().equals(RoosterConnection.ConnectionState.DISCONNECTED)) {
            Intent intent = new Intent(mActivity, RoosterConnectionService.class);
            mActivity.startService(intent);
            initProgressBar();
        } else if (!RoosterConnectionService.getState().equals(RoosterConnection.ConnectionState.CONNECTED))
            initProgressBar();
        else Log.d("ConnectionState", RoosterConnectionService.getState().name());

        mChatView = (ChatView) view.findViewById(R.id.rooster_chat_view);

         ImageButton btnback = (ImageButton)view.findViewById(R.id.back_button);
        // Looked up in the host activity's layout rather than this fragment's view, and hidden
        // only when that layout contains it.
        ImageView iv_menuBar = (ImageView) getActivity().findViewById(R.id.menuicon);
        if (null != iv_menuBar)
            iv_menuBar.setVisibility(View.GONE);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.onBackPressed();
            }
        });

        mChatView.setContext(mActivity);
        inputText = mChatView.getInputEditText();

        final FloatingActionButton sendButton = mChatView.getSendButton();

        // The keyboard is raised after 500 ms only if already connected; otherwise the
        // uiauthenticated broadcast handler raises it once the connection is ready.
        if (RoosterConnectionService.getState().equals(RoosterConnection.ConnectionState.CONNECTED)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.showKeyBoard(inputText, mActivity);
                }
            }, 500);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This static launcher flag stays true for a 500 ms window after each click, then
                // the delayed runnable resets it.
                DrPowerLauncher.sendButtonClicked = true;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DrPowerLauncher.sendButtonClicked = false;
                    }
                }, 500);
                // The state is checked again at click time, because the connection may have
                // changed since the view was created.
                if (RoosterConnectionService.getState().equals(RoosterConnection.ConnectionState.CONNECTED)) {
                    Log.d(TAG, "The client is connected to the server,Sendint Message");
                    //Send the message to the server
                    Intent intent = new Intent("com.blikoon.rooster.sendmessage");
                    // The outgoing intent carries the typed text in "b_body" and the room address
                    // in "b_to"; it is broadcast first, then sendMessage adds it to the view
                    // without waiting for any reply from the server.
                    intent.putExtra("b_body", mChatView.getTypedString());
                    intent.putExtra("b_to", contactJid);

                    mActivity.sendBroadcast(intent);

                    mChatView.sendMessage();

                } else {
                    Toast.makeText(mActivity, "Client not connected to server ,Message not sent!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The button starts disabled and the watcher below enables it only while the input holds
        // text.
        sendButton.setEnabled(false);
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any length above zero enables sending, so a single space counts as text.
                if (s.length() > 0) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }
        });

        return view;
    }

    public void registerReceiver() {
        // The null check means repeated onResume calls register only once while a receiver exists;
        // onDestroyView resets the field.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action=intent.getAction();
                    switch (action) {
                        case "com.blikoon.rooster.uiauthenticated":
                            Log.d(TAG, "Got a broadcast to show the main app window");
                            // On authentication, the adapter is refreshed, the overlay is hidden
                            // and the keyboard is raised after 500 ms.
                            mChatView.refreshAdapter(mActivity);
                            ProgressBarAnimation.hideProgress();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showKeyBoard(inputText, mActivity);
                                }
                            }, 500);
                            break;

                        case "com.blikoon.rooster.newmessage":
                            //A new message has arrived
                            String from = intent.getStringExtra("b_from");
                            String message = intent.getStringExtra("b_body");
                            // Message text is passed first and the sender second, taken from
                            // "b_body" and "b_from".
                            mChatView.receiveMessage(message,from);
                            break;

                    }
                }
            };
            filter.addAction("com.blikoon.rooster.uiauthenticated");

            // With this permission string, only senders holding that permission can deliver to the
            // receiver.
            mActivity.registerReceiver(mBroadcastReceiver, filter, "com.fenletix.drpower.permission.CHAT", null);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // DataStore keeps a shared flag for whether the chat is on screen; it is set in onResume
        // and cleared here and in onDestroy.
        DataStore.isChatFragmentVisble = false;
    }

    private void initProgressBar() {
        // Looks up the overlay views in baseView, so it must run after baseView is set in
        // onCreateView.
        mProgressLayer = (RelativeLayout) baseView
                .findViewById(R.id.progresLayer);
        mProgressBar = (ProgressBar) baseView
                .findViewById(R.id.customprogressBar);
        tv_progresstext = (TextView) baseView.findViewById(R.id.tv_progresstext);

        ProgressBarAnimation.setInstance(mActivity, mProgressLayer,
                mProgressBar, mScrollProgressLayer, mScrollProgressBar);

        // The overlay stays visible until the uiauthenticated broadcast calls hideProgress.
        mProgressLayer.setVisibility(View.VISIBLE);

    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
        DataStore.isChatFragmentVisble = true;
        // Opening the chat counts as reading: the stored count is reset to 0, notification id 1 is
        // cancelled, the launcher badge is removed and "new_message_available" is broadcast.
        CommonUtil.saveIntegerPreferences("notificationCount", 0, mActivity);
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        ShortcutBadger.removeCount(mActivity);
        mActivity.sendBroadcast(new Intent("new_message_available"));

    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mBroadcastReceiver != null) {
            // Nulling the field lets the next registerReceiver call create and register a fresh
            // receiver.
            mActivity.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DataStore.isChatFragmentVisble = false;
    }
}
