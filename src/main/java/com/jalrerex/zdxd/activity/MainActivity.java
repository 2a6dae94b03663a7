/*
 * Hosts the three main screens (home, help, mine) in a swipeable pager with a row of tab labels,
 * and keeps the action bar title and right-hand button in step with the visible page. Tab clicks
 * and page swipes both lead to the same state: one selected tab, the title taken from the adapter,
 * and a button mode that opens search or, for a logged-in user, the publish screen. onCreate
 * builds the views before the data because initData wires listeners onto tab views that initView
 * looks up. Startup also enables analytics and push and may log in automatically, and a double
 * back press logs out and exits.
 */
package com.jalrerex.zdxd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.activity.help.HelpFragment;
import com.jalrerex.zdxd.activity.help.PublishActivity;
import com.jalrerex.zdxd.activity.home.HomeFragment;
import com.jalrerex.zdxd.activity.home.SearchActivity;
import com.jalrerex.zdxd.activity.mine.LoginActivity;
import com.jalrerex.zdxd.activity.mine.MineFragment;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.UserInfo;
import com.jalrerex.zdxd.utils.Listener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    /**
     * Modes for the action bar's right button; actionbarRightType holds one of them, and the click
     * listener branches on it.
     */
    private static final int SearchType = 0;
    private static final int AddType = 1;

    private ViewPager viewPager;
    private TextView[] tabs;
    private TextView homeTab;
    private TextView helpTab;
    private TextView mineTab;

    private MyFragmentPagerAdapter pagerAdapter;
    private Fragment[] fragments;
    private String[] titles;

    /**
     * Time of the last back press that showed the exit prompt; it starts at zero, so the first
     * press always prompts.
     */
    private long mExitTime;
    /**
     * Starts in search mode to match the home page, which is shown before any page-change callback
     * has run.
     */
    private int actionbarRightType = SearchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // initView must run first, because initData builds the tabs array from the tab views that
        // initView finds.
        initView();
        initData();
        initUmeng();
    }

    private void initUmeng() {
        MobclickAgent.updateOnlineConfig(this);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.enable();
        String deviceToken = UmengRegistrar.getRegistrationId(this);
        Log.i(TAG, deviceToken);
    }

    private void initView() {
        setTitle("首页");
        // The main screen has nothing to go back to, so the back button is hidden; INVISIBLE keeps
        // its layout space.
        actionbarBack.setVisibility(View.INVISIBLE);
        actionbarRight.setVisibility(View.VISIBLE);
        
        actionbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (actionbarRightType) {
                    case SearchType:
                        startActivity(new Intent(MainActivity.this, SearchActivity.class));
                        break;
                    case AddType:
                        // Publishing needs a logged-in user; otherwise the user is told so and
                        // sent to the login screen.
                        if (UserManager.getInstance().isLogin()) {
                            startActivity(new Intent(MainActivity.this, PublishActivity.class));
                        } else {
                            Toast.makeText(MainActivity.this, "您尚未登录，无法发布", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        }
                        break;
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        homeTab = (TextView) findViewById(R.id.tab_home);
        helpTab = (TextView) findViewById(R.id.tab_help);
        mineTab = (TextView) findViewById(R.id.tab_mine);

        // Selected up front because onPageSelected does not fire for the page that is shown first.
        homeTab.setSelected(true);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Clears every tab before selecting one, so only one label appears selected; this
                // relies on initData having filled tabs before any swipe.
                for (TextView tab : tabs) {
                    tab.setSelected(false);
                }
                tabs[position].setSelected(true);

                // Fragment的标题要与每个Fragment在list中的下标一致，这样方便
                setTitle(viewPager.getAdapter().getPageTitle(position));
                // Position 2 only hides the button and keeps the previous mode value; that value
                // matters only once the button is shown again at position 0 or 1, which resets it.
                switch (position) {
                    case 0:
                        actionbarRight.setImageResource(R.drawable.btn_search_bg);
                        actionbarRight.setVisibility(View.VISIBLE);
                        actionbarRightType = SearchType;
                        break;
                    case 1:
                        actionbarRight.setImageResource(R.drawable.btn_question_add_bg);
                        actionbarRight.setVisibility(View.VISIBLE);
                        actionbarRightType = AddType;
                        break;
                    case 2:
                        actionbarRight.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        titles = new String[]{"首页", "求助", "我的"}; // 这个title顺序与下面的fragments一致
        fragments = new Fragment[]{
                HomeFragment.newInstance(),
                HelpFragment.newInstance(),
                MineFragment.newInstance()
        };

        tabs = new TextView[]{
                homeTab, helpTab, mineTab
        };
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        // The adapter reads fragments and titles, so both arrays must be filled before the adapter
        // is attached.
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        // With three pages, a limit of one keeps the neighbours of the current page created; from
        // the middle page, all three stay alive.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);

        // 自动登录，获得userInfo
        if (UserManager.getInstance().isAutoLogin()) {
            // On success, the returned user info is stored in the shared UserManager; on failure,
            // only a toast is shown.
            UserManager.getInstance().autoLogin(this, new Listener<Boolean, UserInfo>() {
                @Override
                public void onCallBack(Boolean success, UserInfo reply) {
                    if (success) {
                        UserManager.getInstance().setUserInfo(reply);
                    } else {
                        Toast.makeText(MainActivity.this, "自动登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Same clearing as in onPageSelected, so that only the clicked tab ends up selected.
        for (TextView tab : tabs) {
            tab.setSelected(false);
        }

        switch (v.getId()) {
            case R.id.tab_home:
                // setCurrentItem also fires onPageSelected when the page actually changes, which
                // sets the right button mode as well. Clicking the tab that is already shown fires
                // nothing, so the explicit selection and title here are still needed.
                viewPager.setCurrentItem(0);
                homeTab.setSelected(true);

                setTitle(viewPager.getAdapter().getPageTitle(0));
                break;
            case R.id.tab_help:
                viewPager.setCurrentItem(1);
                helpTab.setSelected(true);

                setTitle(viewPager.getAdapter().getPageTitle(1));
                break;
            case R.id.tab_mine:
                viewPager.setCurrentItem(2);
                mineTab.setSelected(true);

                setTitle(viewPager.getAdapter().getPageTitle(2));
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms prompts and stores 10000. A press at 11500 ms is 1500
            // apart, so the app exits. A press at 12500 ms would instead be 2500 apart, so it
            // prompts again and resets the time.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Exiting also logs the user out before the activity closes.
                UserManager.getInstance().logout(this);
                finish();
            }
            // Consumes every back press, so the default back handling never closes the activity
            // directly.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Serves the fragments and titles arrays by index, so positions 0, 1 and 2 map to home, help
     * and mine in both arrays.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built instances; FragmentPagerAdapter calls getItem only when it has
            // no fragment for that position yet.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
