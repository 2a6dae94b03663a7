package com.jalrerex.zdxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalrerex.zdxd.activity.MainActivity;
import com.jalrerex.zdxd.activity.help.PublishActivity;
import com.jalrerex.zdxd.activity.home.InfoDetailActivity;
import com.jalrerex.zdxd.activity.home.InfoListActivity;
import com.jalrerex.zdxd.activity.home.SearchActivity;
import com.jalrerex.zdxd.activity.mine.LoginActivity;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.HomeModel;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    private static ExpandableListView homeList(MainActivity activity) throws Exception {
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list_view);
        until(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    @Test
    public void homeShowsCategoriesWithoutTheBannerGroupAndOpensThem() throws Exception {
        MainActivity activity = start(MainActivity.class);
        ExpandableListView list = homeList(activity);
        assertEquals("首页", text(activity.findViewById(R.id.actionbar_title)));
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        HomeModel first = (HomeModel) list.getExpandableListAdapter().getGroup(0);
        assertEquals("学习方法", first.getName());
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));

        // the banner header is row 0, the first group row 1
        View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        list.performItemClick(group, 1, 2);
        Intent intent = nextStarted(activity);
        assertEquals(InfoListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("id", 0));
        assertEquals("学习方法", intent.getStringExtra("name"));
    }

    @Test
    public void bannerShowsTheBannerGroupAndOpensItsArticle() throws Exception {
        MainActivity activity = start(MainActivity.class);
        homeList(activity);
        final View[] page = new View[1];
        until(() -> (page[0] = findText(activity.getWindow().getDecorView(), "专题推荐 1")) != null);
        ((View) page[0].getParent()).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(InfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("id", 0));
    }

    @Test
    public void tabsChangeTitleAndTheActionBarButton() throws Exception {
        MainActivity activity = start(MainActivity.class);
        click(activity, R.id.actionbar_right);
        assertEquals(SearchActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        click(activity, R.id.tab_help);
        assertEquals("求助", text(activity.findViewById(R.id.actionbar_title)));
        assertTrue(activity.findViewById(R.id.tab_help).isSelected());
        assertFalse(activity.findViewById(R.id.tab_home).isSelected());
        click(activity, R.id.actionbar_right);
        assertEquals("您尚未登录，无法发布", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        loggedIn();
        click(activity, R.id.actionbar_right);
        assertEquals(PublishActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        click(activity, R.id.tab_mine);
        assertEquals("我的", text(activity.findViewById(R.id.actionbar_title)));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.actionbar_right).getVisibility());
    }

    @Test
    public void startLogsInAgainWithTheStoredUser() throws Exception {
        loggedIn();
        UserManager.getInstance().setLoginStatus(false);
        start(MainActivity.class);
        until(() -> UserManager.getInstance().isLogin());
    }

    @Test
    public void secondBackPressLogsOutAndCloses() throws Exception {
        loggedIn();
        UserManager.getInstance().setAutoLogin(false);
        MainActivity activity = start(MainActivity.class);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertTrue(UserManager.getInstance().isLogin());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals(null, UserManager.getInstance().getUserInfo());
        assertTrue(activity.isFinishing());
    }
}
