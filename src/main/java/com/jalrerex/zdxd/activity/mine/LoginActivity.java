/*
 * Runs the login screen. The form path sends the account and a hashed password to
 * UserManager.login. The QQ and Sina buttons instead run a Umeng OAuth flow, and its uid and
 * profile data go to UserManager.loginWithOther. initUmeng runs in onCreate before any click can
 * happen, because thirdLogin and onActivityResult both read mController. Both login paths share
 * progress dialog id 2, which each one's callbacks open and close.
 */
package com.jalrerex.zdxd.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.UserInfo;
import com.jalrerex.zdxd.utils.Listener;
import com.jalrerex.zdxd.utils.MD5;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;
import java.util.Set;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "LoginActivity";
	private EditText userNameEdit;
	private EditText passwordEdit;

	/**
	 * Umeng social service built once in initUmeng and shared by the OAuth calls, the profile
	 * fetch and onActivityResult.
	 */
	private UMSocialService mController;
	/**
	 * Last values submitted by login(); after login() runs, password holds the digest, not the
	 * typed text.
	 */
	private String account;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initUmeng();
	}

	private void initView() {

		setTitle("用户登录");
		actionbarRight.setVisibility(View.INVISIBLE);
		actionbarBack.setVisibility(View.VISIBLE);

		userNameEdit = (EditText) findViewById(R.id.account_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);

		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
		findViewById(R.id.qq_btn).setOnClickListener(this);
		findViewById(R.id.wb_btn).setOnClickListener(this);
		findViewById(R.id.wx_btn).setOnClickListener(this);

	}

	/**
	 * Registers the Sina SSO handler on the service config and the QQ handler with the SDK, so
	 * that doOauthVerify for SHARE_MEDIA.QQ or SINA has a handler to use.
	 */
	private void initUmeng() {
		// umeng 授权
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");

		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());

		// 添加QQ授权
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		// The SSO flows report back through this activity's result, so the result is passed to the
		// handler registered for this requestCode; a null handler means the result is not an SSO
		// result and is left alone.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// The three third-party buttons fall into one case, and thirdLogin switches on the same id
		// again to pick the platform.
		switch (v.getId()) {
		case R.id.login_btn:
			// 用户登陆
			login();
			break;
		case R.id.register_btn:
			// 跳到注册界面
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.qq_btn:
		case R.id.wb_btn:
		case R.id.wx_btn:
			// 第三方授权登录
			thirdLogin(v);
			break;

		default:
			break;
		}

	}

	private void login() {
		account = userNameEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		// The trimmed password is Base64-encoded and trimmed again, which drops the trailing
		// newline that Base64.DEFAULT adds, then MD5-hashed; for example "ab" becomes "YWI=\n",
		// then "YWI=", and only its MD5 digest reaches UserManager.
		password = Base64.encodeToString(password.getBytes(), Base64.DEFAULT);
		password = MD5.encodeMD5String(password.trim());

		// Dialog id 2 is the same one the OAuth listener uses, and the callback below dismisses it
		// on success and on failure alike.
		showDialog(2);
		UserManager.getInstance().login(this, account, password, new Listener<Boolean, UserInfo>() {

			@Override
			public void onCallBack(Boolean success, UserInfo reply) {
				dismissDialog(2);
				// On failure only the dialog closes; the form stays open and this code shows no
				// message. On success RESULT_OK tells a caller that started this screen for a
				// result that login happened.
				if (success) {
					LoginActivity.this.setResult(Activity.RESULT_OK);
					Toast.makeText(LoginActivity.this, "登录成功",
							Toast.LENGTH_SHORT).show();
					LoginActivity.this.finish();

				}
			}
		});
	}

	/**
	 * QQ and Sina start OAuth with the shared umAuthListener; the WeChat button only shows a toast
	 * saying it is not supported.
	 */
	private void thirdLogin(View view) {

		switch (view.getId()) {
		case R.id.qq_btn:
			// QQ 授权
			mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);
			break;
		case R.id.wb_btn:
			// 授权微博
			mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA, umAuthListener);
			break;
		case R.id.wx_btn:
			Toast.makeText(this, "抱歉，暂不支持微信登录", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}

	}

	/**
	 * onStart opens dialog 2 and onError and onCancel close it. onComplete closes it right away
	 * only when no uid came back; otherwise it closes when the platform-info callback arrives.
	 */
	private SocializeListeners.UMAuthListener umAuthListener = new SocializeListeners.UMAuthListener() {

		@Override
		public void onStart(SHARE_MEDIA share_media) {
			showDialog(2);
			Toast.makeText(LoginActivity.this, "授权开始", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onComplete(Bundle value, SHARE_MEDIA platform) {
			// A null bundle or an empty "uid" counts as failed authorization.
			if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
				final String uid = value.getString("uid");
				// uid and accountType are computed now and made final so the nested async
				// listeners can capture them.
				final int accountType = getAccountType(platform);
				Toast.makeText(LoginActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
				mController.getPlatformInfo(LoginActivity.this, platform,
						new SocializeListeners.UMDataListener() {
							@Override
							public void onStart() {
								Toast.makeText(LoginActivity.this, "获取平台数据开始...", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void onComplete(int status, final Map<String, Object> info) {
								dismissDialog(2);
								Log.i(TAG, String.valueOf(info));
								// Only status 200 with a non-null map leads to a server login;
								// gender "女" maps to 0 and any other value maps to 1.
								if (status == 200 && info != null) {

									UserManager.getInstance().loginWithOther(LoginActivity.this, uid,
											accountType, (String) info.get("screen_name"), (String) info.get("profile_image_url"),
											info.get("gender").equals("女") ? 0 : 1,
											new Listener<Boolean, UserInfo>() {

												@Override
												public void onCallBack(Boolean success, UserInfo reply) {
													if (success) {
														Toast.makeText(LoginActivity.this, "登录成功",
																Toast.LENGTH_SHORT).show();
														// Unlike the form login, this path finishes without
														// calling setResult.
														LoginActivity.this.finish();
													} else {
														Toast.makeText(LoginActivity.this, "登录失败",
																Toast.LENGTH_SHORT).show();
													}
												}
											});

									// Starts after loginWithOther has been called and only builds
									// a key=value debug dump of the whole profile map.
									StringBuilder sb = new StringBuilder();
									Set<String> keys = info.keySet();
									for (String key : keys) {
										sb.append(key + "=" + info.get(key).toString() + "\r\n");
									}
									Log.d(TAG, sb.toString());
								} else {
									Log.d(TAG, "发生错误：" + status);
								}
							}
						});
			} else {
				dismissDialog(2);
				Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SocializeException e, SHARE_MEDIA platform) {
			dismissDialog(2);
			Toast.makeText(LoginActivity.this, "授权错误", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			dismissDialog(2);
			Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * QQ maps to ACCOUNT_TYPE_QQ and SINA maps to ACCOUNT_TYPE_WB; any other platform keeps
	 * ACCOUNT_TYPE_NORMAL.
	 */
	private int getAccountType(SHARE_MEDIA share_media) {
		int accountType = UserManager.ACCOUNT_TYPE_NORMAL;// 客户端注册
		switch (share_media) {
		case QQ:// QQ登录
			accountType = UserManager.ACCOUNT_TYPE_QQ;

			break;

		case SINA:// 微博登录

			accountType = UserManager.ACCOUNT_TYPE_WB;

			break;

		default:

			break;

		}
		return accountType;
	}
	
}
