/*
 * Tests the article lists against the test backend: paging and pull-to-refresh in a category list,
 * search by part of a name, and the tabbed home, including after the activity is recreated. Each
 * list test ends by tapping a row and using assertOpensArticle to check which detail Intent was
 * started.
 */
package com.jalrerex.zdxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrerex.zdxd.activity.MainTabActivity;
import com.jalrerex.zdxd.activity.home.InfoDetailActivity;
import com.jalrerex.zdxd.activity.home.InfoListActivity;
import com.jalrerex.zdxd.activity.home.SearchActivity;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeListsTest extends AppTestCase {

    /**
     * Checks that the next started activity is the detail screen with this article id and type
     * 102.
     */
    private static void assertOpensArticle(android.app.Activity activity, int id) {
        Intent intent = nextStarted(activity);
        assertEquals(InfoDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("id", 0));
        assertEquals(102, intent.getIntExtra("type", 0));
    }

    @Test
    public void categoryListLoadsPagesOf18UntilAShortPage() throws Exception {
        // The expected counts of 18, 36 and 40 mean this category holds 40 articles, served in
        // pages of 18.
        Intent start = new Intent().putExtra("id", 2).putExtra("name", "学习方法");
        InfoListActivity activity = start(InfoListActivity.class, start);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        until(() -> rows(list) == 18);
        assertEquals("学习方法", text(activity.findViewById(R.id.actionbar_title)));

        // Tapping the footer loads the next page and adds it after the rows already shown.
        listEnd(list, false).performClick();
        until(() -> rows(list) == 36);
        listEnd(list, false).performClick();
        // The third page has 40 − 36 = 4 rows, fewer than 18, so the footer is hidden.
        until(() -> rows(list) == 40);
        // a short page ends loading more
        assertEquals(View.GONE, listEnd(list, false).getVisibility());

        // the header row does not shift the ids: row 1 is the second article of the category
        clickRow(list, 1);
        assertOpensArticle(activity, 5);

        // pulling down from the top refreshes: back to the first page
        for (int[] move : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 400}}) {
            // Touch down at y 10, move to 300 and lift at 400, all at x 100: a downward drag from
            // the top of the list.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, move[0], 100, move[1], 0));
        }
        // The refresh replaces all 40 rows with only the first page.
        until(() -> rows(list) == 18);
    }

    @Test
    public void searchFindsArticlesByPartOfTheirName() throws Exception {
        SearchActivity activity = start(SearchActivity.class);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        EditText edit = (EditText) activity.findViewById(R.id.search_edit);
        // Robolectric's activity reports the focus that a test sets: the user is typing in the box
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText("第2");
        // Starts the search the way the keyboard's search key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 11 articles match; the first is article 5, the same article as the second row of the
        // category list.
        until(() -> rows(list) == 11);
        clickRow(list, 0);
        assertOpensArticle(activity, 5);

        edit.setText("没有这样的文章");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query with no match shows the no-data toast and leaves the list empty.
        until(toastIs("没有数据"));
        assertEquals(0, rows(list));
    }

    @Test
    public void tabbedHomeShowsOnePagePerCategory() throws Exception {
        MainTabActivity activity = start(MainTabActivity.class);
        final TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
        // Waits until the category tabs are built; the next check shows that the category with
        // that other name gets no tab.
        until(() -> findText(indicator, "心理健康") != null);
        assertTrue(findText(indicator, "横幅") == null);
        final ListView list = (ListView) activity.findViewById(R.id.list_view);
        until(() -> rows(list) == 18);
        clickRow(list, 0);
        // The first tab's first row opens article 4.
        assertOpensArticle(activity, 4);
    }

    private static int sectionsShown(MainTabActivity activity) {
        // Runs pending main-looper work so fragment transactions are applied before counting.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // A fragment counts only if it is added and not hidden, so fragments restored after
            // recreation and then hidden are not counted.
            shown += fragment.isAdded() && !fragment.isHidden() ? 1 : 0;
        }
        return shown;
    }

    @Test
    public void tabbedHomeShowsOneSectionAfterItIsRecreated() throws Exception {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Switches to the mine tab before recreating, so the restored state must bring back that
        // tab rather than home.
        controller.get().findViewById(R.id.tab_mine).performClick();
        controller.recreate();
        MainTabActivity activity = controller.get();
        assertEquals(1, sectionsShown(activity));
        assertEquals("我的", text(activity.findViewById(R.id.actionbar_title)));
        activity.findViewById(R.id.tab_home).performClick();
        assertEquals(1, sectionsShown(activity));
        assertEquals("首页", text(activity.findViewById(R.id.actionbar_title)));
    }
}
