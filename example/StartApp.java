/*
 * Test that opens MainActivity through AppTestCase's start helper and prints the action bar title,
 * the three bottom tabs with a mark on the selected one, and every group and child of the home
 * list. Groups are cast to HomeModel and children to HomeItemModel, so the test depends on the
 * home list adapter handing out exactly those types.
 */
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalrerex.zdxd.AppTestCase;
import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.activity.MainActivity;
import com.jalrerex.zdxd.models.HomeItemModel;
import com.jalrerex.zdxd.models.HomeModel;

import org.junit.Test;

/**
 * Starts the app as its launcher would, in Robolectric, against the backend replacement
 * (AppTestCase starts it and names it in zdxd.url), and prints what the first screen shows.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = start(MainActivity.class);
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list_view);
        // The reads below come after until(...) with a condition that the adapter has at least one
        // group, so the printout describes a filled list rather than an empty one.
        until(() -> list.getExpandableListAdapter().getGroupCount() > 0);

        System.out.println("title: " + ((TextView) activity.findViewById(R.id.actionbar_title)).getText());
        for (int id : new int[]{R.id.tab_home, R.id.tab_help, R.id.tab_mine}) {
            TextView tab = (TextView) activity.findViewById(id);
            System.out.println("tab: " + tab.getText() + (tab.isSelected() ? " (selected)" : ""));
        }
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            System.out.println("[" + ((HomeModel) adapter.getGroup(group)).getName() + "]");
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                HomeItemModel item = (HomeItemModel) adapter.getChild(group, child);
                System.out.println("  " + item.getName() + "  评论 " + item.getCommentCount() + "  浏览 " + item.getViewCount());
            }
        }
    }
}
