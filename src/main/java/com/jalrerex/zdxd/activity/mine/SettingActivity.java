/*
 * Settings screen with two on/off switches, one for push and one for auto-login, plus a button
 * that clears the cache. Each switch is an ImageButton whose selected state mirrors a flag in
 * UserManager. initView copies the stored flag into the button, and each click flips the button
 * and writes the new value back. Clearing the cache empties both the memory and the disk caches of
 * the image loader.
 */
package com.jalrerex.zdxd.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * FileName: SettingActivity<br>
 * Description: 系统设置<br>
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A selected button means the option is enabled.
     */
    private ImageButton pushSwitcher; // 是否推送
    private ImageButton autoLoginSwitcher; // 是否自动登录

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView () {
        setTitle("系统设置");
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarRight.setVisibility(View.INVISIBLE);

        pushSwitcher = (ImageButton) findViewById(R.id.push_switcher);
        pushSwitcher.setOnClickListener(this);
        if (UserManager.getInstance().isPush()) {
            pushSwitcher.setSelected(true);
        }

        autoLoginSwitcher = (ImageButton) findViewById(R.id.auto_login_switcher);
        autoLoginSwitcher.setOnClickListener(this);
        if (UserManager.getInstance().isAutoLogin()) {
            autoLoginSwitcher.setSelected(true);
        }

        findViewById(R.id.clean_cache).setOnClickListener(this);

    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.push_switcher:
                // The button and the stored flag are flipped together so that they never differ.
                if (pushSwitcher.isSelected()) {
                    pushSwitcher.setSelected(false);
                    UserManager.getInstance().setPush(false);
                } else {
                    pushSwitcher.setSelected(true);
                    UserManager.getInstance().setPush(true);
                }

                break;

            case R.id.auto_login_switcher:
                if (autoLoginSwitcher.isSelected()) {
                    autoLoginSwitcher.setSelected(false);
                    UserManager.getInstance().setAutoLogin(false);
                } else {
                    autoLoginSwitcher.setSelected(true);
                    UserManager.getInstance().setAutoLogin(true);
                }

                break;

            case R.id.clean_cache:
                // Both caches are cleared, so images are loaded again from their source the next
                // time they are shown.
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();
                Toast.makeText(this,"清理成功",Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
    }

}
