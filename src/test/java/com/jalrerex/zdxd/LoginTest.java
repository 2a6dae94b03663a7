package com.jalrerex.zdxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.jalrerex.zdxd.activity.mine.LoginActivity;
import com.jalrerex.zdxd.activity.mine.RegisterActivity;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.UserInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;

public class LoginTest extends AppTestCase {

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static RegisterActivity fillRegister(String account, String password, String confirm) {
        RegisterActivity activity = start(RegisterActivity.class);
        type(activity, R.id.account_edit, account);
        type(activity, R.id.password_edit, password);
        type(activity, R.id.confirm_pwd_edit, confirm);
        type(activity, R.id.nickname_edit, "小明");
        type(activity, R.id.email_edit, "ming@example.com");
        return activity;
    }

    @Test
    public void registerChecksTheFormAndTheAccountThenLoginUsesIt() throws Exception {
        final String account = newAccount();
        RegisterActivity activity = fillRegister(account, "pass1", "pass2");
        click(activity, R.id.register_btn);
        assertEquals("两次输入密码不一致", toast());
        type(activity, R.id.email_edit, "");
        click(activity, R.id.register_btn);
        assertEquals("您填写的注册信息不全", toast());

        final RegisterActivity ok = fillRegister(account, "pass1", "pass1");
        ((RadioButton) ok.findViewById(R.id.female_radio)).setChecked(true);
        click(ok, R.id.register_btn);
        until(ok::isFinishing);
        assertEquals("注册成功", toast());

        RegisterActivity again = fillRegister(account, "other", "other");
        click(again, R.id.register_btn);
        until(toastIs("该账号已被注册"));
        assertFalse(again.isFinishing());

        final LoginActivity login = start(LoginActivity.class);
        type(login, R.id.account_edit, account);
        type(login, R.id.password_edit, "wrong");
        click(login, R.id.login_btn);
        until(toastIs("账号或密码错误"));
        assertFalse(UserManager.getInstance().isLogin());

        type(login, R.id.password_edit, "pass1");
        click(login, R.id.login_btn);
        until(login::isFinishing);
        assertEquals("登录成功", toast());
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals("小明", UserManager.getInstance().getUserInfo().getNickname());
        // passwords go in the request body, not in the addresses that logs keep
        assertFalse(asked().toString(), asked().toString().contains("assword="));
        LoginActivity other = start(LoginActivity.class);
        click(other, R.id.register_btn);
        assertEquals(RegisterActivity.class.getName(), nextStarted(other).getComponent().getClassName());
    }

    @Test
    public void qqLoginSignsInWithThePlatformAccountOnceAndAgain() throws Exception {
        UMSocialService.setAccount(SHARE_MEDIA.QQ, "qq-" + newAccount(), "QQ昵称", "http://127.0.0.1/head.png", "女");
        final LoginActivity activity = start(LoginActivity.class);
        click(activity, R.id.qq_btn);
        until(activity::isFinishing);
        UserInfo first = UserManager.getInstance().getUserInfo();
        assertEquals(UserManager.ACCOUNT_TYPE_QQ, first.getAccountType());
        assertEquals("QQ昵称", first.getNickname());

        final LoginActivity again = start(LoginActivity.class);
        click(again, R.id.qq_btn);
        until(again::isFinishing);
        assertEquals(first.getId(), UserManager.getInstance().getUserInfo().getId());
    }

    @Test
    public void weiboLoginWithoutAnAccountIsCancelledAndWeChatIsRefused() throws Exception {
        UMServiceFactory.getUMSocialService("com.umeng.login").deleteOauth(null, SHARE_MEDIA.SINA, ignoreClient());
        LoginActivity activity = start(LoginActivity.class);
        click(activity, R.id.wb_btn);
        assertEquals("授权取消", toast());
        assertFalse(UserManager.getInstance().isLogin());
        click(activity, R.id.wx_btn);
        assertEquals("抱歉，暂不支持微信登录", toast());
        assertFalse(activity.isFinishing());
    }

    private static com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener ignoreClient() {
        return new com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener() {
            public void onStart() {
            }

            public void onComplete(int status, com.umeng.socialize.bean.SocializeEntity entity) {
            }
        };
    }
}
