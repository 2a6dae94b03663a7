package com.jalrerex.zdxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrerex.zdxd.activity.MainActivity;
import com.jalrerex.zdxd.activity.MainTabActivity;
import com.jalrerex.zdxd.activity.home.InfoListActivity;
import com.jalrerex.zdxd.activity.home.SearchActivity;
import com.jalrerex.zdxd.activity.mine.MyMessageActivity;
import com.jalrerex.zdxd.activity.mine.MyQuestionActivity;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/** A call that fails, as with no network, ends the loading that it began. */
public class NetworkFailureTest extends AppTestCase {

    private static Callable<Boolean> listEndShows(final ListView list, final boolean header, final String state) {
        return () -> text(listEnd(list, header)).startsWith(state);
    }

    @Test
    public void homeSpinnerStops() throws Exception {
        serverDown(true);
        MainActivity activity = start(MainActivity.class);
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.expandable_list_view).getParent();
        until(() -> !swipe.isRefreshing());
    }

    @Test
    public void categoryPageStopsLoadingMore() throws Exception {
        MainTabActivity activity = start(MainTabActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        until(() -> rows(list) == 18);
        serverDown(true);
        listEnd(list, false).performClick();
        assertEquals("正在加载...", text(listEnd(list, false)));
        until(listEndShows(list, false, "查看更多"));
        assertEquals(18, rows(list));
    }

    @Test
    public void searchStopsLoadingMoreAndSaysSo() throws Exception {
        SearchActivity activity = start(SearchActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        EditText edit = (EditText) activity.findViewById(R.id.search_edit);
        Shadows.shadowOf(activity).setCurrentFocus(edit);
        edit.setText("第");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until(() -> rows(list) == 18);
        serverDown(true);
        listEnd(list, false).performClick();
        until(listEndShows(list, false, "查看更多"));
        assertEquals("搜索失败", toast());
    }

    @Test
    public void listsStopRefreshing() throws Exception {
        loggedIn();
        serverDown(true);
        for (Class<? extends Activity> type : java.util.Arrays.asList(InfoListActivity.class,
                MyMessageActivity.class, MyQuestionActivity.class)) {
            final ListView list = (ListView) start(type).findViewById(R.id.list_view);
            listEnd(list, true).performClick();
            assertTrue(text(listEnd(list, true)).startsWith("正在刷新"));
            until(listEndShows(list, true, "下拉刷新"));
        }
    }
}
