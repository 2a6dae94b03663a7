/*
 * Base for the app's activities. It creates the ExpertApi in onCreate, puts each page's layout
 * under a shared title bar that has back, title and right buttons, keeps that title in step with
 * setTitle, and builds the progress dialogs that subclasses open with showDialog ids.
 */
package com.jalrerex.zdxd.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.http.ExpertApi;
import com.jalrerex.zdxd.http.RetrofitUtils;

/**
 * 所有页面的基类:顶部标题栏(返回、标题、右侧按钮)、接口和等待对话框
 */
public class BaseActivity extends FragmentActivity {

    protected ExpertApi mExpertApi;
    protected ImageButton actionbarBack;
    protected ImageButton actionbarRight;
    private TextView actionbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses call super.onCreate first, so mExpertApi is ready before they start any
        // request.
        mExpertApi = RetrofitUtils.createApi(this, ExpertApi.class);
    }

    /**
     * 页面内容放在标题栏下面
     */
    @Override
    public void setContentView(int layoutResID) {
        // Every page layout is inflated into base_content inside activity_base. actionbarBack and
        // actionbarRight are only assigned here, so subclasses must call setContentView before
        // touching them.
        super.setContentView(R.layout.activity_base);
        getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content));
        actionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        // The title bar takes the title that is current at this point; later changes arrive
        // through onTitleChanged.
        actionbarTitle.setText(getTitle());
        actionbarRight = (ImageButton) findViewById(R.id.actionbar_right);
        actionbarBack = (ImageButton) findViewById(R.id.actionbar_back);
        actionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The guard covers title changes that happen before setContentView has found the title
        // view.
        if (actionbarTitle != null) {
            actionbarTitle.setText(title);
        }
    }

    public String getRunningActivityName() {
        return getClass().getSimpleName();
    }

    /**
     * showDialog(id) 所用的等待对话框
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog dialog = new ProgressDialog(this);
        // Ids 2, 4 and 5 get the login, search and upload messages. Any other id, such as the 0
        // used by most pages, gets the default loading message.
        switch (id) {
            case 2:
                dialog.setMessage("正在登录...");
                break;
            case 4:
                dialog.setMessage("正在搜索...");
                break;
            case 5:
                dialog.setMessage("正在上传...");
                break;
            default:
                dialog.setMessage("加载中...");
                break;
        }
        return dialog;
    }
}
