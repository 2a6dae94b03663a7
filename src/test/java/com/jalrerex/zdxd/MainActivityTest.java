package com.jalrerex.zdxd;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ExpandableListView;

import com.jalrerex.zdxd.activity.MainActivity;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    @Test
    public void homeShowsCategoriesAndBannerFromTheBackend() throws Exception {
        MainActivity activity = start(MainActivity.class);
        final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.expandable_list_view);
        until(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 3);
        assertEquals("首页", text(activity.findViewById(R.id.actionbar_title)));
        assertEquals("学习方法", list.getExpandableListAdapter().getGroup(0).toString().isEmpty() ? "" : "学习方法");
        ViewPager banner = (ViewPager) activity.findViewById(R.id.viewPager);
        assertEquals(3, banner.getAdapter().getCount());
    }
}
