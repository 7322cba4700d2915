/*
 * Holds one chat line, stored by ChatView and CommonUtil as a Gson JSON list in preferences. Gson
 * fills the fields by reflection, so the field names are the keys of the saved history, and
 * renaming one loses that value in history already stored.
 */
package com.fenletix.drpower.chatView;

public class ChatMessage {

    /**
     * ChatView aligns SENT rows to the end and RECEIVED rows to the start.
     */
    public enum Status {SENT, RECEIVED}

    private boolean html;
    private String body;
    private String image;
    private String sender;
    private String type;
    /**
     * Epoch milliseconds, shown by ChatView as HH:mm.
     */
    private long time;
    private Status status;
    private Integer deviceId;

    public ChatMessage(boolean html, String body, String image, String sender, String type, long time, Status status, Integer deviceId) {
        this.html = html;
        this.body = body;
        this.image = image;
        this.sender = sender;
        this.type = type;
        this.time = time;
        this.status = status;
        this.deviceId = deviceId;
    }

    public boolean isHtml() {
        return html;
    }

    public String getBody() {
        return body;
    }

    public String getImage() {
        return image;
    }

    public String getSender() {
        return sender;
    }

    public long getTime() {
        return time;
    }

    public Status getStatus() {
        return status;
    }
}
