/*
 * One home-page category: its id and name, plus its article summaries in results, which stays null
 * if the response leaves the field out.
 */
package com.jalrerex.zdxd.models;

import java.util.List;

/**
 * 首页的一个分类及其文章
 */
public class HomeModel {
    private int id;
    private String name;
    private List<HomeItemModel> results;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<HomeItemModel> getResults() {
        return results;
    }
}
