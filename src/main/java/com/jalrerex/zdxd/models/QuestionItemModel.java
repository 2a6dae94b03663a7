package com.jalrerex.zdxd.models;

/**
 * 一条求助的摘要,cover 为第一张图片
 */
public class QuestionItemModel {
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
