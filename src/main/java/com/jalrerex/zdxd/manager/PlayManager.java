/*
 * Opens InfoDetailActivity for one item, passing its id and a content type as the "id" and "type"
 * extras. The two wrappers fix the type to article (102) or question (103).
 */
package com.jalrerex.zdxd.manager;

import android.content.Context;
import android.content.Intent;

import com.jalrerex.zdxd.activity.home.InfoDetailActivity;

public class PlayManager {
    public static final int CONTENT_ZDXD_ARTICLE = 102;
    public static final int CONTENT_ZDXD_QUESTION = 103;


    /**
     * 在{@link InfoDetailActivity}中打开资讯详情页面
     */
    public static void playHomeDetail(Context context, int id) {
        playDetail(context, id, CONTENT_ZDXD_ARTICLE);
    }

    public static void playHelpDetail(Context context, int id) {
        playDetail(context, id, CONTENT_ZDXD_QUESTION);
    }

    public static void playDetail(Context context, int id, int type) {
        Intent intent = new Intent(context, InfoDetailActivity.class);
        // NEW_TASK lets a non-activity Context start the activity. CLEAR_TOP means that if an
        // instance is already in the task, the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }
}
