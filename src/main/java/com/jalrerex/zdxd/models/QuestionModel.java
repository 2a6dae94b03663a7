/*
 * Wraps the results array of a question list, typed as QuestionItemModel.
 */
package com.jalrerex.zdxd.models;

import java.util.List;

public class QuestionModel {
    private List<QuestionItemModel> results;

    public List<QuestionItemModel> getResults() {
        return results;
    }
}
