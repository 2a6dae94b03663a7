/*
 * Article summary filled by Gson from list responses. It is Serializable, so it can go whole into
 * an Intent or Bundle. QuestionItemModel adds nothing to it, so question lists share these fields.
 */
package com.jalrerex.zdxd.models;

import java.io.Serializable;

/**
 * 一篇文章的摘要
 */
public class HomeItemModel implements Serializable {
    private int id;
    private String name;
    private String cover;
    private int commentCount;
    private int viewCount;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getViewCount() {
        return viewCount;
    }
}
