/*
 * One favourite entry as Gson fills it from the server: the content's id and type, plus the name
 * and logo used to show it in a list.
 */
package com.jalrerex.zdxd.models;

/**
 * 收藏夹中的一条内容,contentType 见 PlayManager
 */
public class FavoriteInfo {
    private int contentId;
    private int contentType;
    private String name;
    private String logo;

    public int getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
