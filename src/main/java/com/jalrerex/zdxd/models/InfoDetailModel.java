/*
 * Full content of one article or question as Gson reads it: text, cover, image URLs and comments.
 * Gson leaves both lists null when the response omits them, so callers must handle null as well as
 * empty lists.
 */
package com.jalrerex.zdxd.models;

import java.util.List;

/**
 * 文章或求助的详情,包括图片和评论
 */
public class InfoDetailModel {
    private int id;
    private String name;
    private String content;
    private String cover;
    private List<String> images;
    private List<CommentInfo> comments;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public List<String> getImages() {
        return images;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }
}
