/*
 * The registration form. register trims the five text fields, requires all of them and requires
 * matching passwords. It then hashes the password, maps the sex radio to 0 or 1 and hands
 * everything to UserManager.register, closing the page after a successful reply.
 */
package com.jalrerex.zdxd.activity.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.UserInfo;
import com.jalrerex.zdxd.utils.Listener;
import com.jalrerex.zdxd.utils.MD5;

/**
 * FileName: RegisterActivity<br>
 * Description: 用户注册<br>
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private EditText nicknameEdit;
    private EditText emailEdit;
    private RadioGroup sexGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle("用户注册");
        actionbarRight.setVisibility(View.INVISIBLE);
        actionbarBack.setVisibility(View.VISIBLE);

        accountEdit = (EditText) findViewById(R.id.account_edit);
        passwordEdit = (EditText) findViewById(R.id.password_edit);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_pwd_edit);
        nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        emailEdit = (EditText) findViewById(R.id.email_edit);
        sexGroup = (RadioGroup) findViewById(R.id.sex_group);
        findViewById(R.id.register_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_btn) {
            register();
        }
    }

    private void register() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        String nickname = nicknameEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();

        // Every field is checked after trimming, so a password made only of spaces counts as empty
        // and is rejected.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)
                || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(email)) {
            Toast.makeText(this, "您填写的注册信息不全", Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison also runs on trimmed text, so leading or trailing spaces that differ
        // between the two fields do not count as a mismatch.
        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // 与登录时相同的密码处理
        password = MD5.encodeMD5String(Base64.encodeToString(password.getBytes(), Base64.DEFAULT).trim());
        // 与第三方登录相同:女为0,男为1
        int sex = sexGroup.getCheckedRadioButtonId() == R.id.female_radio ? 0 : 1;

        // By here the password has been Base64-encoded from its bytes, with the trailing newline
        // that Base64.DEFAULT adds trimmed off, and then passed through MD5.encodeMD5String; only
        // that result is sent. sex is 0 for the female radio and 1 for anything else, including
        // nothing checked.
        showDialog(0);
        UserManager.getInstance().register(this, account, password, nickname, email, sex, new Listener<Boolean, UserInfo>() {
            @Override
            public void onCallBack(Boolean success, UserInfo reply) {
                dismissDialog(0);
                // On failure only the dialog is closed, and the form stays open with its input.
                if (success) {
                    Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
    }
}
