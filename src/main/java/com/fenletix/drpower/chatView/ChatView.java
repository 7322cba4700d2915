/*
 * A compound view that inflates chat_view and shows messages in a list backed by messages through
 * an ArrayAdapter. Every change goes to messages first, then notifyDataSetChanged. sendMessage
 * saves the new message to the "chatList" preference and adds it to the list. receiveMessage only
 * adds to the list, so refreshAdapter, which rebuilds the list from the preference, drops received
 * messages. setContext must be called before sendMessage, because the activity it stores is the
 * context for the preference write.
 */
package com.fenletix.drpower.chatView;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenletix.drpower.R;
import com.fenletix.drpower.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ChatView extends LinearLayout {

    private EditText inputEditText;
    private FloatingActionButton sendButton;
    private FragmentActivity activity;
    private List<ChatMessage> messages = new ArrayList<>();
    private ArrayAdapter<ChatMessage> adapter;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_view, this, true);
        inputEditText = (EditText) findViewById(R.id.chat_input);
        sendButton = (FloatingActionButton) findViewById(R.id.chat_send);
        // The resource id is 0 because getView is overridden and inflates chat_row itself.
        adapter = new ArrayAdapter<ChatMessage>(context, 0, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows are reused, so each field below is set or hidden on every call, so
                // a row never shows data from an earlier message.
                LinearLayout row = (LinearLayout) (convertView != null ? convertView
                        : LayoutInflater.from(getContext()).inflate(R.layout.chat_row, parent, false));
                ChatMessage message = getItem(position);
                row.setGravity(message.getStatus() == ChatMessage.Status.SENT ? Gravity.END : Gravity.START);
                TextView sender = (TextView) row.findViewById(R.id.chat_row_sender);
                sender.setText(message.getSender());
                // Messages sent from this view have a null sender, so their sender line is hidden.
                sender.setVisibility(message.getSender() == null ? GONE : VISIBLE);
                ImageView image = (ImageView) row.findViewById(R.id.chat_row_image);
                // Only values that start with "http" are loaded by Glide; any other image value
                // hides the image view.
                if (message.getImage() != null && message.getImage().startsWith("http")) {
                    image.setVisibility(VISIBLE);
                    Glide.with(getContext()).load(message.getImage()).into(image);
                } else {
                    image.setVisibility(GONE);
                }
                ((TextView) row.findViewById(R.id.chat_row_body)).setText(message.isHtml()
                        ? Html.fromHtml(message.getBody()) : message.getBody());
                ((TextView) row.findViewById(R.id.chat_row_time)).setText(DateFormat.format("HH:mm", message.getTime()));
                return row;
            }
        };
        ((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);
    }

    public void setContext(FragmentActivity activity) {
        this.activity = activity;
        refreshAdapter(activity);
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public FloatingActionButton getSendButton() {
        return sendButton;
    }

    public String getTypedString() {
        return inputEditText.getText().toString();
    }

    public void sendMessage() {
        ChatMessage message = new ChatMessage(false, getTypedString(), null, null, "text",
                System.currentTimeMillis(), ChatMessage.Status.SENT, null);
        // The message is saved first and then added in memory, so the preference and the list get
        // it in the same order.
        CommonUtil.addChatObjectToPreferences("chatList", message, activity);
        messages.add(message);
        adapter.notifyDataSetChanged();
        // The input is cleared only after getTypedString has read it.
        inputEditText.setText("");
    }

    public void receiveMessage(String body, String from) {
        messages.add(new ChatMessage(false, body, null, from, "text", System.currentTimeMillis(),
                ChatMessage.Status.RECEIVED, null));
        adapter.notifyDataSetChanged();
    }

    public void refreshAdapter(FragmentActivity activity) {
        // The list is cleared first, so repeated calls replace the messages instead of adding them
        // twice.
        messages.clear();
        String json = CommonUtil.getStringPreference("chatList", activity);
        // Null means no message was ever saved, which leaves the list empty.
        if (json != null) {
            List<ChatMessage> list = new Gson().fromJson(json, new TypeToken<List<ChatMessage>>() {
            }.getType());
            messages.addAll(list);
        }
        adapter.notifyDataSetChanged();
    }
}
