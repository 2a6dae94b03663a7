/*
 * Wraps the results array of a response that holds article summaries.
 */
package com.jalrerex.zdxd.models;

import java.util.List;

public class InfoListModel {
    private List<HomeItemModel> results;

    public List<HomeItemModel> getResults() {
        return results;
    }
}
