/*
 * Drives the chat screen end to end under Robolectric against a running XMPP server. Each test
 * launches a signed-in user. Where needed, the test starts the chat service by hand from the
 * intent the app asked for, and connects a second XMPP client as support into the user's
 * multi-user room. The static fields hold the service controller, the support connection, its room
 * and the bodies support has received. The helpers share them so tearDown can close whatever a
 * test opened. tearDown disconnects support first, then destroys the service and waits for the
 * app's connection state to read DISCONNECTED.
 */
package com.fenletix.drpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.fenletix.drpower.activity.DrPowerLauncher;
import com.fenletix.drpower.activity.Splashscreen;
import com.fenletix.drpower.chatView.RoosterConnection;
import com.fenletix.drpower.chatView.RoosterConnectionService;
import com.fenletix.drpower.fragments.ChatFragment;
import com.fenletix.drpower.fragments.IdleLoadActivityFragment;
import com.fenletix.drpower.fragments.SwipeDeckScreenFragment;
import com.fenletix.drpower.util.CommonUtil;
import com.fenletix.drpower.util.DataStore;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.fenletix.drpower.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: chat with support; support is a second XMPP client in the user's room. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Controller of the service started in connect. It is null until then and set back to null by
     * disconnect, so disconnect can also run after a test that never connected.
     */
    static ServiceController<RoosterConnectionService> service;
    /**
     * The second XMPP login, playing support. Only supportJoins sets it, so tearDown skips it when
     * support never joined.
     */
    static XMPPTCPConnection support;
    /**
     * The user's room as support sees it, used to send the replies.
     */
    static MultiUserChat room;
    /**
     * Bodies support has received. The listener from supportJoins writes them from Smack's
     * delivery thread while the test thread reads them, hence a copy-on-write list.
     */
    static final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        fresh();
        chat();
        // The list is static and outlives a test, so it is cleared here; otherwise a body kept
        // from an earlier test could satisfy waitForSupport.
        received.clear();
    }

    @After
    public void tearDown() throws Exception {
        if (support != null) support.disconnect();
        support = null;
        disconnect();
    }

    /** Stops the chat service as the system would and waits until the connection is closed. */
    static void disconnect() throws Exception {
        // destroy runs the service's onDestroy as the system would. The state is then read from
        // the static getter, and the wait covers closing that finishes after destroy returns.
        if (service != null) service.destroy();
        service = null;
        waitFor("chat disconnected", new Callable<Boolean>() {
            public Boolean call() {
                return RoosterConnectionService.getState() == RoosterConnection.ConnectionState.DISCONNECTED;
            }
        });
    }

    /** Starts the saved login from the splash screen, holding its animation until the server has answered. */
    static DrPowerLauncher launch(String token) throws Exception {
        // Both preferences are written before the splash is built, so its setup already sees a
        // saved token. bFragmentVisible is the same flag the guide tutorial sets once finished.
        CommonUtil.saveStringPreferences("Userauth", token, RuntimeEnvironment.getApplication());
        CommonUtil.saveBooleanPreferences("bFragmentVisible", true, RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // Loops for at most 15 seconds. Each pass fails once the deadline is past; otherwise it
        // runs queued main-looper work and sleeps 10 ms, until DataStore holds the server's card
        // data. Idling the paused main looper is what lets the splash's posted callbacks run at
        // all.
        for (long end = System.currentTimeMillis() + 15000; DataStore.getJsobject() == null; Thread.sleep(10)) {
            assertTrue("no cards from the server", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // next returns the activity the splash started, and the card deck fragment confirms the
        // main screen was reached.
        DrPowerLauncher main = next(splash);
        waitForFragment(main, SwipeDeckScreenFragment.class);
        return main;
    }

    /** Plays the system: runs the chat service the app asked for and waits until it is connected. */
    static void connect() throws Exception {
        // Robolectric records a requested service start instead of running it. The test therefore
        // takes the intent from the shadow application and checks that it targets
        // RoosterConnectionService.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RoosterConnectionService.class.getName(), started.getComponent().getClassName());
        // Built from the app's own intent so the service sees its extras. startCommand(0, 1)
        // passes flags 0 and start id 1.
        service = Robolectric.buildService(RoosterConnectionService.class, started).create().startCommand(0, 1);
        waitFor("chat connected", new Callable<Boolean>() {
            public Boolean call() {
                return RoosterConnectionService.getState() == RoosterConnection.ConnectionState.CONNECTED;
            }
        });
    }

    /** Support joins the user's room and keeps every message with a body. */
    static void supportJoins() throws Exception {
        server.ChatAccounts.register("support1", "pw");
        support = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("messaging.example")
                .setHostAddress(InetAddress.getByName(System.getProperty("drpower.chat.host", "127.0.0.1"))).setPort(5222).setUsernameAndPassword("support1", "pw")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        support.connect().login();
        // The room address is visitor.<id>@conference.messaging.example, built from the user's
        // saved id preference. This must therefore run after the signed-in launch.
        room = MultiUserChatManager.getInstanceFor(support).getMultiUserChat(JidCreate.entityBareFrom(
                "visitor." + CommonUtil.getStringPreference("id", RuntimeEnvironment.getApplication()) + "@conference.messaging.example"));
        room.addMessageListener(new MessageListener() {
            public void processMessage(Message m) {
                // Messages with no body, such as a subject change, are skipped.
                if (m.getBody() != null) received.add(m.getBody());
            }
        });
        // requestNoHistory stops earlier room messages from being replayed into received on join.
        // Support therefore only sees what is sent after it joins.
        room.join(room.getEnterConfigurationBuilder(Resourcepart.from("support1")).requestNoHistory().build());
    }

    /**
     * received.contains compares whole strings, so only an exact body ends the wait.
     */
    static void waitForSupport(final String body) throws Exception {
        waitFor("support to receive " + body, new Callable<Boolean>() {
            public Boolean call() {
                return received.contains(body);
            }
        });
    }

    /** From the cards to the idle-load screen, then the drawer's "Messages". */
    private ChatFragment openChat(DrPowerLauncher main) throws Exception {
        // The menu icon on the card fragment leads to the idle-load screen, and messages then goes
        // on from there through the drawer.
        click(fragment(main).getView(), R.id.menuicon);
        waitForFragment(main, IdleLoadActivityFragment.class);
        return messages(main);
    }

    private static ChatFragment messages(DrPowerLauncher main) throws Exception {
        // Opens the drawer, then clicks the first row whose text contains Messages.
        DrPowerLauncher.drawerToggle.performClick();
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).clickFirstItemContainingText("Messages");
        return waitForFragment(main, ChatFragment.class);
    }

    /**
     * Builds row i straight from the adapter with no convertView, so it works for rows not yet
     * laid out on screen.
     */
    private static View row(Fragment chat, int i) {
        ListView list = (ListView) chat.getView().findViewById(R.id.chat_list);
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void messagesGoToSupportAndRepliesShowOrCountAsUnread() throws Exception {
        final DrPowerLauncher main = launch(newLinkedUser("t19.chat@example.com", 210));
        // connect and supportJoins come before openChat. Support asked for no history, so a
        // message sent before it joined would never reach received.
        connect();
        supportJoins();
        final ChatFragment chat = openChat(main);
        type(chat.getView(), R.id.chat_input, "My TV draws power all night");
        click(chat.getView(), R.id.chat_send);
        waitForSupport("My TV draws power all night");
        // The sent message becomes row 0, and the input is emptied after sending.
        assertEquals("My TV draws power all night", text(row(chat, 0), R.id.chat_row_body));
        assertEquals("", text(chat.getView(), R.id.chat_input));

        room.sendMessage("Which model is it?");
        // The count reaches 2 only once the app has received the reply and listed it under the
        // user's own message.
        waitFor("the reply in the chat", new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) chat.getView().findViewById(R.id.chat_list)).getAdapter().getCount() == 2;
            }
        });
        assertEquals("Which model is it?", text(row(chat, 1), R.id.chat_row_body));
        // The sender shown is support's room nickname, set when it joined.
        assertEquals("support1", text(row(chat, 1), R.id.chat_row_sender));

        // With the chat closed, a new reply can show only as the launcher's red dot and as an
        // unread count of 1 on drawer row 1.
        click(chat.getView(), R.id.back_button);
        waitForFragment(main, IdleLoadActivityFragment.class);
        room.sendMessage("Are you there?");
        waitFor("the red dot", new Callable<Boolean>() {
            public Boolean call() {
                return main.redDot.getVisibility() == View.VISIBLE;
            }
        });
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        assertEquals("1", text(drawer.getAdapter().getView(1, null, drawer), R.id.message_count));
        messages(main);
        // After reopening the chat, counts receivers registered for the new-message broadcast
        // action. Closing and reopening must not leave the earlier fragment's receiver behind, or
        // a reply would be handled twice.
        int listening = 0;
        for (ShadowApplication.Wrapper r : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (r.getIntentFilter().hasAction("com.blikoon.rooster.newmessage")) listening++;
        assertEquals("only the open chat takes the replies", 1, listening);
    }

    @Test
    public void sendingBeforeTheChatConnectsShowsItsToast() throws Exception {
        // There is no connect call here, so the requested service never runs and the chat stays
        // unconnected.
        ChatFragment chat = openChat(launch(newLinkedUser("t19.offline@example.com", 90)));
        assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.progresLayer).getVisibility());
        assertFalse(chat.getView().findViewById(R.id.chat_send).isEnabled());
        // Send is disabled, yet the click still produces the toast, and no row is added to the
        // list.
        type(chat.getView(), R.id.chat_input, "Hello?");
        click(chat.getView(), R.id.chat_send);
        assertEquals("Client not connected to server ,Message not sent!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) chat.getView().findViewById(R.id.chat_list)).getAdapter().getCount());
    }
}
