/*
 * Shows the same three main screens as fixed tabs driven by a radio group, swapping fragments in
 * one container by hiding the old one and showing the new one instead of paging. Each checked
 * button sets the title and the action bar button mode, then calls setCurrentTab, which tracks the
 * visible index in currentTabIndex. Fragments are added with their title as tag, so that after a
 * recreation they can be found and reused. Startup also enables analytics and push and may log in
 * automatically, and exiting takes two back presses within two seconds.
 */
package com.jalrerex.zdxd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.activity.help.HelpFragment;
import com.jalrerex.zdxd.activity.help.PublishActivity;
import com.jalrerex.zdxd.activity.home.HomeFragmentNew;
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

public class MainTabActivity extends BaseActivity {

    private static final String TAG = "MainTabActivity";
    private static final int SearchType = 0;
    private static final int AddType = 1;

    private RadioGroup radioGroup;

    /**
     * Static, so every instance of this activity shares one array; initTab rebuilds it on each
     * onCreate.
     */
    private static Fragment[] fragments;
    private FragmentManager fragmentManager;
    private String[] titles;

    private long mExitTime;
    private int actionbarRightType = SearchType;
    /**
     * -1 means no tab has been shown yet; setCurrentTab hides the previous fragment only when this
     * is 0 or more.
     */
    private int currentTabIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);

        initUmeng();
        initTab();

        // On success, the returned user info is stored in UserManager; on failure, only a toast is
        // shown.
        if (UserManager.getInstance().isAutoLogin()) {
            UserManager.getInstance().autoLogin(this, new Listener<Boolean, UserInfo>() {
                @Override
                public void onCallBack(Boolean success, UserInfo reply) {
                    if (success) {
                        UserManager.getInstance().setUserInfo(reply);
                    } else {
                        Toast.makeText(MainTabActivity.this, "自动登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms of the prompt logs out and finishes; a later press
            // prompts again and restarts the two-second window.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                UserManager.getInstance().logout(this);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initUmeng() {
        MobclickAgent.updateOnlineConfig(this);
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.enable();
        String deviceToken = UmengRegistrar.getRegistrationId(this);
        Log.i(TAG, deviceToken);
    }

    private void initTab() {
        titles = new String[]{"首页", "求助", "我的"}; // {首页,求助,我的},这个title顺序与下面的一致，首页对应新建的Fragment

        // Set here because the radio group's listener is attached only after the first button is
        // checked, so that first check never sets the title.
        setTitle("首页");
        actionbarBack.setVisibility(View.INVISIBLE);
        actionbarRight.setVisibility(View.VISIBLE);

        // Same button modes as the tabs set them: search opens SearchActivity, and add needs a
        // logged-in user or else sends the user to the login screen.
        actionbarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (actionbarRightType) {
                    case SearchType:
                        startActivity(new Intent(MainTabActivity.this, SearchActivity.class));
                        break;
                    case AddType:
                        if (UserManager.getInstance().isLogin()) {
                            startActivity(new Intent(MainTabActivity.this, PublishActivity.class));
                        } else {
                            Toast.makeText(MainTabActivity.this, "您尚未登录，无法发布", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(MainTabActivity.this, LoginActivity.class));
                        }
                        break;
                }
            }
        });

        fragments = new Fragment[]{
                HomeFragmentNew.newInstance(),
                HelpFragment.newInstance(),
                MineFragment.newInstance()
        };

        fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has restored the fragments it held: use those.
        for (int i = 0; i < fragments.length; i++) {
            // The tags are the titles, the same tags used when each fragment is added, so this
            // lookup finds the fragments the manager kept.
            Fragment restored = fragmentManager.findFragmentByTag(titles[i]);
            if (restored != null) {
                fragments[i] = restored;
            }
        }

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        // Checks the first button before the listener is registered, so no tab switch runs here.
        radioGroup.check(radioGroup.getChildAt(0).getId());

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Records home as current, so a later click on the home button finds the same index and
        // does nothing.
        currentTabIndex = 0;
        // Adds home only when the fragment manager does not already hold it, so a second copy
        // under the same tag is not added.
        if (!fragments[currentTabIndex].isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragments[currentTabIndex], titles[currentTabIndex]).commit();
        }
        transaction.commit();

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch sets the title and button mode before switching fragments; the mine
                // tab hides the button and keeps the previous mode value.
                switch (checkedId) {
                    case R.id.tab_home:
                        setTitle(titles[0]);
                        actionbarRight.setImageResource(R.drawable.btn_search_bg);
                        actionbarRight.setVisibility(View.VISIBLE);
                        actionbarRightType = SearchType;
                        setCurrentTab(0);
                        break;
                    case R.id.tab_help:
                        setTitle(titles[1]);
                        actionbarRight.setImageResource(R.drawable.btn_question_add_bg);
                        actionbarRight.setVisibility(View.VISIBLE);
                        actionbarRightType = AddType;
                        setCurrentTab(1);
                        break;
                    case R.id.tab_mine:
                        setTitle(titles[2]);
                        actionbarRight.setVisibility(View.INVISIBLE);
                        setCurrentTab(2);
                        break;
                }
            }
        });
    }

    private void setCurrentTab(int index) {
        int tempCurrentTab = currentTabIndex;
        currentTabIndex = index;
        // Re-selecting the shown tab skips the transaction. Example: going from 0 to 1 hides
        // fragment 0, adds fragment 1 under its title on the first visit, and shows it; going back
        // to 0 then hides 1 and only shows 0.
        if (tempCurrentTab != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            if (tempCurrentTab >= 0) {
                trx.hide(fragments[tempCurrentTab]);
            }
            // Each fragment is added once and then only hidden or shown, so its view and state
            // stay in memory between switches.
            if (!fragments[index].isAdded()) {
                trx.add(R.id.content, fragments[index], titles[index]);
            }
            trx.show(fragments[index]).commit();
        }
    }

}
