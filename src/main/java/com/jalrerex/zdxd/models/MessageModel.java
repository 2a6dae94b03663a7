/*
 * Wraps the results array of the user's message list response.
 */
package com.jalrerex.zdxd.models;

import java.util.List;

public class MessageModel {
    private List<MessageInfo> results;

    public List<MessageInfo> getResults() {
        return results;
    }
}
