/*
 * Tests the help features end to end against the test backend. It covers publishing with photos,
 * listing your own questions and opening one's detail, and leaving a comment that shows up in the
 * author's messages. The helpers drive PublishActivity's photo slots through the chooser dialog
 * and a faked gallery result, then publish and wait for the activity to finish.
 */
package com.jalrerex.zdxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalrerex.zdxd.activity.MainActivity;
import com.jalrerex.zdxd.activity.help.PublishActivity;
import com.jalrerex.zdxd.activity.home.InfoDetailActivity;
import com.jalrerex.zdxd.activity.mine.MyMessageActivity;
import com.jalrerex.zdxd.activity.mine.MyQuestionActivity;
import com.jalrerex.zdxd.base.BaseApplication;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public class HelpTest extends AppTestCase {

    /**
     * Finds a view inside the photo slot at the given position of the photos layout.
     */
    private static View slot(Activity activity, int position, int id) {
        return ((ViewGroup) activity.findViewById(R.id.photos_layout)).getChildAt(position).findViewById(id);
    }

    /** Taps a photo slot and picks a picture from the gallery. */
    private static void pickPhoto(PublishActivity activity, int position) throws Exception {
        // An 8×8 JPEG in the app cache gives the gallery result a real file to read.
        File file = new File(activity.getCacheDir(), "photo" + position + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        slot(activity, position, R.id.photo_img).performClick();
        // Item 0 of the chooser dialog is the one that starts ACTION_PICK, as the next assertion
        // checks.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = nextStarted(activity);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Sends the picked file back as if the gallery had answered with RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void publish(final PublishActivity activity, String title) throws Exception {
        ((EditText) activity.findViewById(R.id.title_edit)).setText(title);
        ((EditText) activity.findViewById(R.id.content_edit)).setText("请大家帮忙看看");
        click(activity, R.id.publish_btn);
        // Publishing answers asynchronously, so the test runs the looper until the activity
        // finishes before it checks the toast.
        until(activity::isFinishing);
        assertEquals("发布成功", toast());
    }

    @Test
    public void publishedQuestionWithPhotoShowsInMyQuestionsAndItsDetail() throws Exception {
        loggedIn();
        PublishActivity publish = start(PublishActivity.class);
        // With the title and content still empty, publishing is refused with a toast.
        click(publish, R.id.publish_btn);
        assertEquals("标题和内容不能为空", toast());

        pickPhoto(publish, 0);
        assertEquals(View.VISIBLE, slot(publish, 0, R.id.cancel_img_btn).getVisibility());
        // The second photo is picked and then cancelled, so only the first should be sent; the
        // image count at the end depends on this.
        pickPhoto(publish, 1);
        slot(publish, 1, R.id.cancel_img_btn).performClick();
        assertEquals(View.GONE, slot(publish, 1, R.id.cancel_img_btn).getVisibility());
        publish(publish, "有图的求助");

        MyQuestionActivity mine = start(MyQuestionActivity.class);
        final ListView list = (ListView) mine.findViewById(R.id.list_view);
        until(() -> rows(list) == 1);
        // Adapter position 1 is the first data row after XListView's header. The published photo
        // serves as the cover, so the cover image is visible.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.cover_image).getVisibility());
        clickRow(list, 0);
        Intent intent = nextStarted(mine);
        // Rows of this list open the detail with type 103, and the detail page then shows the
        // question title in its action bar.
        assertEquals(103, intent.getIntExtra("type", 0));

        final InfoDetailActivity detail = start(InfoDetailActivity.class, intent);
        until(() -> "有图的求助".equals(text(detail.findViewById(R.id.title_text))));
        assertEquals("求助详情", text(detail.findViewById(R.id.actionbar_title)));
        // the cancelled photo was not sent
        assertEquals(1, ((LinearLayout) detail.findViewById(R.id.images_layout)).getChildCount());
    }

    @Test
    public void helpTabListsQuestionsAndACommentLeavesTheAuthorAMessage() throws Exception {
        // The author publishes first; the second loggedIn call switches the app to a new commenter
        // account.
        UserInfo author = loggedIn();
        publish(start(PublishActivity.class), "作者的求助");

        loggedIn();
        MainActivity main = start(MainActivity.class);
        final ListView list = (ListView) main.findViewById(R.id.list_view);
        until(() -> rows(list) > 0);
        // The title wait below proves that row 0 is the question just published.
        clickRow(list, 0);
        final InfoDetailActivity detail = start(InfoDetailActivity.class, nextStarted(main));
        until(() -> "作者的求助".equals(text(detail.findViewById(R.id.title_text))));
        ((EditText) detail.findViewById(R.id.comment_edit)).setText("试试重启");
        click(detail, R.id.send_btn);
        until(toastIs("评论成功"));

        // Logs back in as the author, using the same password hash that loggedIn used.
        UserManager.getInstance().login(BaseApplication.baseApplicationContext, author.getAccount(), hash("secret"),
                (ok, info) -> { });
        until(() -> author.getAccount().equals(UserManager.getInstance().getUserInfo().getAccount()));
        MyMessageActivity messages = start(MyMessageActivity.class);
        final ListView messageList = (ListView) messages.findViewById(R.id.list_view);
        until(() -> rows(messageList) == 1);
        // Position 1 again skips the list header to reach the only message.
        View row = messageList.getAdapter().getView(1, null, messageList);
        assertEquals("评论", text(row.findViewById(R.id.msg_type_text)));
        // The message content includes the question title and the comment text.
        assertTrue(text(row.findViewById(R.id.msg_content_text)).contains("《作者的求助》: 试试重启"));
    }
}
