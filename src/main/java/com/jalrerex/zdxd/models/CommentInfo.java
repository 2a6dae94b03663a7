/*
 * Holds one comment's author nickname and text, as Gson reads them from the comments list of a
 * detail response.
 */
package com.jalrerex.zdxd.models;

public class CommentInfo {
    private String nickname;
    private String content;

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }
}
