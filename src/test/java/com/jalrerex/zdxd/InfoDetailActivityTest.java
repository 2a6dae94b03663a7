/*
 * Tests the article detail screen against the test backend. It checks the content, the login
 * checks before favourites and comments, and that a favourite or comment made while logged in is
 * still there when the screen is opened again.
 */
package com.jalrerex.zdxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalrerex.zdxd.activity.home.InfoDetailActivity;

import org.junit.Test;

public class InfoDetailActivityTest extends AppTestCase {

    /**
     * Opens the article with type 102 and waits until the title text is filled, which shows that
     * the detail has loaded.
     */
    private static InfoDetailActivity open(int id) throws Exception {
        final InfoDetailActivity activity = start(InfoDetailActivity.class,
                new Intent().putExtra("id", id).putExtra("type", 102));
        until(() -> !text(activity.findViewById(R.id.title_text)).isEmpty());
        return activity;
    }

    @Test
    public void showsTheArticleAndAsksForLoginBeforeFavouritesAndComments() throws Exception {
        // This test never calls loggedIn, and startBackend cleared the session, so both actions
        // are refused.
        InfoDetailActivity activity = open(44);
        assertEquals("考前复习要点", text(activity.findViewById(R.id.title_text)));
        assertEquals("考前复习要点的具体做法。", text(activity.findViewById(R.id.content_text)));
        assertEquals("资讯详情", text(activity.findViewById(R.id.actionbar_title)));

        click(activity, R.id.favorite_btn);
        assertEquals("您尚未登录，无法收藏", toast());
        // A refused favourite leaves the button unselected.
        assertFalse(activity.findViewById(R.id.favorite_btn).isSelected());
        ((EditText) activity.findViewById(R.id.comment_edit)).setText("好文章");
        click(activity, R.id.send_btn);
        assertEquals("您尚未登录，无法评论", toast());
    }

    @Test
    public void favouriteIsSavedShownOnOpenAndDeleted() throws Exception {
        loggedIn();
        InfoDetailActivity activity = open(46);
        click(activity, R.id.favorite_btn);
        until(toastIs("收藏成功"));
        // The selected button shows that the article is now a favourite.
        assertTrue(activity.findViewById(R.id.favorite_btn).isSelected());

        final InfoDetailActivity again = open(46);
        // A fresh screen gets the favourite state from the server, so the test waits for the
        // button to turn selected.
        until(() -> again.findViewById(R.id.favorite_btn).isSelected());
        click(again, R.id.favorite_btn);
        until(toastIs("已取消收藏"));
        assertFalse(again.findViewById(R.id.favorite_btn).isSelected());
        final InfoDetailActivity third = open(46);
        assertFalse(third.findViewById(R.id.favorite_btn).isSelected());
    }

    @Test
    public void commentIsPostedShownAndKept() throws Exception {
        loggedIn();
        InfoDetailActivity activity = open(47);
        EditText edit = (EditText) activity.findViewById(R.id.comment_edit);
        // Sending with an empty box shows the empty-comment toast.
        click(activity, R.id.send_btn);
        assertEquals("评论内容不能为空", toast());

        edit.setText("很有用");
        click(activity, R.id.send_btn);
        until(toastIs("评论成功"));
        final LinearLayout comments = (LinearLayout) activity.findViewById(R.id.comments_layout);
        // The new comment appears on screen at once as a line ending with a colon and the comment
        // text.
        assertEquals(1, comments.getChildCount());
        assertTrue(text(comments.getChildAt(0)).endsWith(": 很有用"));
        // The comment box is cleared after a successful send.
        assertEquals("", edit.getText().toString());

        InfoDetailActivity again = open(47);
        // A fresh screen loads the same single comment from the server.
        assertEquals(1, ((LinearLayout) again.findViewById(R.id.comments_layout)).getChildCount());
    }
}
