/*
 * The About page, which shows the app's version name from its own package info.
 */
package com.jalrerex.zdxd.activity.mine;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseActivity;

/**
 * FileName: AboutActivity<br>
 * Description: 关于<br>
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("关于");
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarRight.setVisibility(View.INVISIBLE);

        TextView versionText = (TextView) findViewById(R.id.version_text);
        try {
            // The version comes from this package's own PackageInfo. If the name is not found, the
            // text is left empty.
            versionText.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText("");
        }
    }
}
