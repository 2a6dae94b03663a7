package com.jalrerex.zdxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.jalrerex.zdxd.activity.MainTabActivity;
import com.jalrerex.zdxd.activity.mine.AboutActivity;
import com.jalrerex.zdxd.activity.mine.LoginActivity;
import com.jalrerex.zdxd.activity.mine.MyFavoritesActivity;
import com.jalrerex.zdxd.activity.mine.PersonalActivity;
import com.jalrerex.zdxd.activity.mine.SettingActivity;
import com.jalrerex.zdxd.base.BaseApplication;
import com.jalrerex.zdxd.manager.FavoriteManager;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.UserInfo;

import org.junit.Test;

public class MineTest extends AppTestCase {

    private static MainTabActivity mineTab() throws Exception {
        final MainTabActivity activity = start(MainTabActivity.class);
        activity.findViewById(R.id.tab_mine).performClick();
        until(() -> activity.findViewById(R.id.name_text) != null);
        assertEquals("我的", text(activity.findViewById(R.id.actionbar_title)));
        return activity;
    }

    private static String opened(android.app.Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    @Test
    public void loggedOutMineAsksForLoginAndStillOpensSettingAndAbout() throws Exception {
        MainTabActivity activity = mineTab();
        assertEquals("点击登录", text(activity.findViewById(R.id.name_text)));
        click(activity, R.id.my_favorites_text);
        assertEquals("您尚未登录，无法查看我的收藏", toast());
        click(activity, R.id.my_message_text);
        assertEquals("您尚未登录，无法查看我的消息", toast());
        click(activity, R.id.my_question_text);
        assertEquals("您尚未登录，无法查看我的求助", toast());
        click(activity, R.id.name_text);
        assertEquals(LoginActivity.class.getName(), opened(activity));
        click(activity, R.id.setting_text);
        assertEquals(SettingActivity.class.getName(), opened(activity));
        click(activity, R.id.about_text);
        assertEquals(AboutActivity.class.getName(), opened(activity));
    }

    @Test
    public void favouritesListTheSavedContentAndOpenIt() throws Exception {
        UserInfo user = loggedIn();
        MainTabActivity activity = mineTab();
        assertEquals(user.getNickname(), text(activity.findViewById(R.id.name_text)));
        click(activity, R.id.user_header_image);
        assertEquals(PersonalActivity.class.getName(), opened(activity));
        click(activity, R.id.my_favorites_text);
        assertEquals(MyFavoritesActivity.class.getName(), opened(activity));

        MyFavoritesActivity empty = start(MyFavoritesActivity.class);
        until(toastIs("没有数据"));

        final Boolean[] saved = new Boolean[1];
        FavoriteManager.save(BaseApplication.baseApplicationContext, user.getId(), 48, 102, "保持好的作息", null,
                (ok, msg) -> saved[0] = ok);
        until(() -> saved[0] != null);
        MyFavoritesActivity favorites = start(MyFavoritesActivity.class);
        final ListView list = (ListView) favorites.findViewById(R.id.list_view);
        until(() -> list.getAdapter().getCount() == 1);
        assertEquals("保持好的作息", text(list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)));
        clickRow(list, 0);
        Intent intent = nextStarted(favorites);
        assertEquals(48, intent.getIntExtra("id", 0));
        assertEquals(102, intent.getIntExtra("type", 0));
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity activity = start(AboutActivity.class);
        assertEquals("版本 1.0", text(activity.findViewById(R.id.version_text)));
    }

    @Test
    public void settingSwitchesPushAndAutoLogin() {
        SettingActivity activity = start(SettingActivity.class);
        assertTrue(activity.findViewById(R.id.push_switcher).isSelected());
        click(activity, R.id.push_switcher);
        assertFalse(UserManager.getInstance().isPush());
        click(activity, R.id.auto_login_switcher);
        assertFalse(UserManager.getInstance().isAutoLogin());
        assertFalse(activity.findViewById(R.id.auto_login_switcher).isSelected());
        click(activity, R.id.auto_login_switcher);
        assertTrue(UserManager.getInstance().isAutoLogin());
        click(activity, R.id.clean_cache);
        assertEquals("清理成功", toast());
    }
}
