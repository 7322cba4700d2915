/*
 * Keeps one XMPP connection for the signed-in user, joins that user's group-chat room and bridges
 * it to the app through broadcasts. connect logs in with the stored "jid" and "jid_password",
 * joins the room, registers a receiver for outgoing messages and the "disconnect" action, then
 * publishes CONNECTED through the static RoosterConnectionService.sConnectionState shared with the
 * service. Room messages from other participants are stored, rebroadcast and, while the chat
 * screen is hidden, counted on the badge and notified. disconnect undoes the receiver and
 * connection and marks the state DISCONNECTED.
 */
package com.fenletix.drpower.chatView;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.util.XmppStringUtils;

import java.net.InetAddress;

import me.leolin.shortcutbadger.ShortcutBadger;

public class RoosterConnection {

    private static final String TAG = "RoosterConnection";
    private static final String CHAT_HOST = System.getProperty("drpower.chat.host", "127.0.0.1");

    public enum ConnectionState {CONNECTED, CONNECTING, DISCONNECTED}

    private final Context mContext;
    private final Handler mHandler;
    private XMPPTCPConnection mConnection;
    private Resourcepart mNickname;
    private BroadcastReceiver mReceiver;

    /**
     * Messages whose sender nickname equals mNickname are skipped, so the user's own messages
     * echoed back by the room are not handled as incoming.
     */
    private final MessageListener mMessageListener = new MessageListener() {
        @Override
        public void processMessage(Message message) {
            Resourcepart from = message.getFrom().getResourceOrNull();
            if (message.getBody() != null && from != null && !from.equals(mNickname)) {
                onMessage(message.getBody(), from.toString());
            }
        }
    };

    public RoosterConnection(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    // runs on the service's HandlerThread
    public void connect() {
        try {
            String user = XmppStringUtils.parseLocalpart(CommonUtil.getStringPreference("jid", mContext));
            // The local part of the stored JID serves both as login name and as nickname in the
            // room.
            mNickname = Resourcepart.from(user);
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain("messaging.example")
                    .setHostAddress(InetAddress.getByName(CHAT_HOST))
                    .setPort(5222)
                    .setUsernameAndPassword(user, CommonUtil.getStringPreference("jid_password", mContext))
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .build();
            mConnection = new XMPPTCPConnection(config);
            mConnection.addConnectionListener(new AbstractConnectionListener() {
                @Override
                public void connectionClosed() {
                    RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED;
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED;
                }
            });
            // Login has to finish before the join, which needs the authenticated connection.
            mConnection.connect().login();
            join(user + "@conference.messaging.example");
            registerReceiver();
            // CONNECTED is set only after login, join and receiver registration all succeed; any
            // exception runs disconnect instead, leaving DISCONNECTED.
            RoosterConnectionService.sConnectionState = ConnectionState.CONNECTED;
            mContext.sendBroadcast(new Intent("com.blikoon.rooster.uiauthenticated"));
        } catch (Exception e) {
            Log.e(TAG, "Could not connect to the chat server", e);
            disconnect();
        }
    }

    public void disconnect() {
        // Each part is null-checked, so this also tidies up after a connect that failed midway.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (mConnection != null) {
            mConnection.disconnect();
        }
        RoosterConnectionService.sConnectionState = ConnectionState.DISCONNECTED;
    }

    private MultiUserChat join(String room) throws Exception {
        MultiUserChat muc = MultiUserChatManager.getInstanceFor(mConnection).getMultiUserChat(JidCreate.entityBareFrom(room));
        // The listener is added only on the first join, so calling join again to send adds no
        // duplicate listener; requestNoHistory stops the room replaying earlier messages.
        if (!muc.isJoined()) {
            muc.addMessageListener(mMessageListener);
            muc.join(muc.getEnterConfigurationBuilder(mNickname).requestNoHistory().build());
        }
        return muc;
    }

    private void registerReceiver() {
        // Prevents registering a second receiver on reconnect.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("disconnect")) {
                    disconnect();
                    return;
                }
                String to = intent.getStringExtra("b_to");
                try {
                    // join returns the room already joined or joins it first, so a message can go
                    // to any room named in "b_to".
                    join(to).sendMessage(intent.getStringExtra("b_body"));
                } catch (Exception e) {
                    Log.e(TAG, "Message not sent to " + to, e);
                }
            }
        };
        IntentFilter filter = new IntentFilter("com.blikoon.rooster.sendmessage");
        filter.addAction("disconnect");
        // Only senders holding the CHAT permission reach this receiver, and onReceive runs on
        // mHandler's thread rather than the main thread.
        mContext.registerReceiver(mReceiver, filter, "com.fenletix.drpower.permission.CHAT", mHandler);
    }

    private void onMessage(String body, String from) {
        // Every incoming message is stored, whether or not a notification follows.
        CommonUtil.addChatObjectToPreferences("chatList", new ChatMessage(false, body, null, from, "text",
                System.currentTimeMillis(), ChatMessage.Status.RECEIVED, null), mContext);
        Intent intent = new Intent("com.blikoon.rooster.newmessage");
        intent.putExtra("b_from", from);
        intent.putExtra("b_body", body);
        mContext.sendBroadcast(intent);
        if (!DataStore.isChatFragmentVisble) {
            // The unread count rises by one per message while the chat screen is hidden, e.g. a
            // stored 2 becomes 3 and is shown on the badge.
            int count = CommonUtil.getIntegerPreference("notificationCount", mContext) + 1;
            CommonUtil.saveIntegerPreferences("notificationCount", count, mContext);
            ShortcutBadger.applyCount(mContext, count);
            Intent open = new Intent(mContext, DrPowerLauncher.class);
            open.putExtra("clickOnNotification", true);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent, and the fixed
            // notification id 1 makes each new message replace the previous notification.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(android.R.drawable.sym_action_chat).setContentTitle(from).setContentText(body)
                    .setAutoCancel(true).setContentIntent(PendingIntent.getActivity(mContext, 0, open,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, builder.build());
            mContext.sendBroadcast(new Intent("new_message_available"));
        }
    }
}
