/*
 * One message for the user: an id, a type label sent as text, and the message content.
 */
package com.jalrerex.zdxd.models;

public class MessageInfo {
    private int id;
    private String msgType;
    private String content;

    public int getId() {
        return id;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }
}
