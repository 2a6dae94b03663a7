/*
 * Keeps the signed-in user in shared preferences and calls the user endpoints. The user is stored
 * as JSON under "userInfo", next to the "isLogin", "autoLogin" and "push" flags. getUserInfo
 * re-reads the stored user on every call and caches it in a field, and that field is what
 * register, login and loginWithOther pass to their listeners. A successful login stores the user,
 * sets isLogin, notifies the listener and then adds the account as a push alias. logout undoes the
 * stored state only when auto-login is off.
 */
package com.jalrerex.zdxd.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.jalrerex.zdxd.Public;
import com.jalrerex.zdxd.base.BaseApplication;
import com.jalrerex.zdxd.http.ExpertApi;
import com.jalrerex.zdxd.http.GsonUtils;
import com.jalrerex.zdxd.http.RetrofitUtils;
import com.jalrerex.zdxd.models.StatusModel;
import com.jalrerex.zdxd.models.UserInfo;
import com.jalrerex.zdxd.models.UserInfoModel;
import com.jalrerex.zdxd.utils.Listener;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserManager {
    private static final String TAG = "UserManager";
    private static UserManager instance;

    public static final int ACCOUNT_TYPE_NORMAL = 1;
    public static final int ACCOUNT_TYPE_WB = 4;
    public static final int ACCOUNT_TYPE_QQ = 6;


    /**
     * Holds the last user read or written. Failure callbacks pass it unchanged, so it may be an
     * earlier user or null.
     */
    private UserInfo userInfo;

    /**
     * synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        // A missing key yields null, in which case nothing is parsed and the field keeps its
        // previous value.
        String json= Public.getSp(BaseApplication.baseApplicationContext).get("userInfo", null);
        if(json!=null){
            userInfo= GsonUtils.newInstance().fromJson(json, UserInfo.class);
            return userInfo;
        }

        return null;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
        Public.getSp(BaseApplication.baseApplicationContext).put("userInfo", GsonUtils.newInstance().toJson(userInfo));
    }

    /**
     * 注册
     */
    public void register(final Context context, String account, String password, String nickname, String email,int sex, final Listener<Boolean, UserInfo> listener) {
        RetrofitUtils.createApi(context, ExpertApi.class).register(account, password, nickname, email,sex, new Callback<UserInfoModel>() {
            @Override
            public void success(UserInfoModel userInfoModel, Response response) {
                Log.i(TAG, userInfoModel.toString());
                // A refusal shows the server message as a toast. Unlike login, registration never
                // sets isLogin.
                if(userInfoModel.isSuccess()){
                    setUserInfo(userInfoModel.getUserInfo());
                    listener.onCallBack(true, userInfo);
                }else{
                    listener.onCallBack(false, userInfo);
                    Toast.makeText(context,userInfoModel.getMsg(),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                listener.onCallBack(false, userInfo);
                Log.e(TAG, error.toString());
            }
        });
    }

    /**
     * 用户登录
     */
    public void login(final Context context, String account, String password, final Listener<Boolean, UserInfo> listener) {
        RetrofitUtils.createApi(context, ExpertApi.class).login(account, password, new Callback<UserInfoModel>() {
            @Override
            public void success(UserInfoModel userInfoModel, Response response) {
                Log.i(TAG, userInfoModel.toString());
                if(userInfoModel.isSuccess()){
                    setUserInfo(userInfoModel.getUserInfo());
                    // The user and the login flag are stored before the listener runs, so the
                    // listener already sees the logged-in state.
                    setLoginStatus(true);
                    listener.onCallBack(true, userInfo);
                    //友盟推送
                    final UserInfo userInfo = userInfoModel.getUserInfo();
                    // The alias is added off the callback's thread, and any exception is printed
                    // and ignored, so a push error never affects the login result.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                PushAgent.getInstance(context).addAlias(userInfo.getAccount(), "main");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }else{
                    listener.onCallBack(false, userInfo);
                    Toast.makeText(context,userInfoModel.getMsg(),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                listener.onCallBack(false, userInfo);
                Log.e(TAG, error.toString());
            }
        });
    }

    /**
     * 第三方登录
     * <br><1>　新浪微博登录
     * <br><2>　QQ登录
     */
    public void loginWithOther(final Context context, String account, int accountType, String nickname, String headImg, int sex,final Listener<Boolean, UserInfo> listener) {
        RetrofitUtils.createApi(context, ExpertApi.class).loginWithOther(account, accountType, nickname, headImg, sex, new Callback<UserInfoModel>() {
            @Override
            public void success(UserInfoModel userInfoModel, Response response) {
                if(userInfoModel.isSuccess()){
                    setUserInfo(userInfoModel.getUserInfo());
                    setLoginStatus(true);
                    listener.onCallBack(true, userInfo);
                    //友盟推送
                    try {
                        // Unlike login, this adds the alias on the callback's own thread.
                        PushAgent.getInstance(context).addAlias(userInfoModel.getUserInfo().getAccount(), "main");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    listener.onCallBack(false, userInfo);
                    Toast.makeText(context,userInfoModel.getMsg(),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                listener.onCallBack(false, userInfo);
                Log.e(TAG, error.toString());
            }
        });
    }


    /**
     * Resends the stored account and password. When no user is stored, nothing is sent and the
     * listener is never called.
     */
    public void autoLogin(Context context, final Listener<Boolean, UserInfo> listener) {
        UserInfo userInfo=getUserInfo();
        if(userInfo!=null){
            login(context, userInfo.getAccount(), userInfo.getPassword(), listener);
        }
    }

    public void logout(Context context) {
        // The flag is read before it is cleared, so the cleanup below runs only if the user really
        // was logged in.
        boolean wasLogin = isLogin();
        setLoginStatus(false);
        if (wasLogin) {
            // With auto-login on (the default), only isLogin is cleared. The stored user and the
            // push alias stay, so a later autoLogin can sign in again.
            if (!isAutoLogin()) {
                //友盟推送
                try {
                    PushAgent.getInstance(context).removeAlias(getUserInfo().getAccount(), "main");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //友盟用户登录状态
                UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.login");

                // Each of the three account types removes the stored user, and the third-party
                // types also revoke the SDK's auth for their platform. Any other type value leaves
                // the stored user in place, yet the success toast is still shown.
                switch (getUserInfo().getAccountType()) {

                    case ACCOUNT_TYPE_NORMAL:
                        Public.getSp(BaseApplication.baseApplicationContext).remove("userInfo");
                        break;
                    case ACCOUNT_TYPE_WB:
                        Public.getSp(BaseApplication.baseApplicationContext).remove("userInfo");
                        controller.deleteOauth(context, SHARE_MEDIA.SINA,
                                socializeClientListener);
                        break;
                    case ACCOUNT_TYPE_QQ:
                        Public.getSp(BaseApplication.baseApplicationContext).remove("userInfo");
                        controller.deleteOauth(context, SHARE_MEDIA.QQ,
                                socializeClientListener);
                        break;
                }
                Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
            }
        }


    }

    /**
     * Only logs the outcome of revoking third-party auth, treating status 200 as success; logout
     * does not wait for it.
     */
    private SocializeListeners.SocializeClientListener socializeClientListener = new SocializeListeners.SocializeClientListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onComplete(int status, SocializeEntity entity) {
            if (status == 200) {
                Log.i(TAG, "删除第三方登录信息成功");
            } else {
                Log.i(TAG, "删除第三方登录信息失败");
            }
        }
    };


    /**
     * 更新密码
     */
    public void updatePassword(Context context, String oldPassWord, final String password, final Listener<Boolean, UserInfo> listener) {
        // The user id comes from the stored user, so a user must already be stored when this is
        // called.
        RetrofitUtils.createApi(context, ExpertApi.class).updatePassword(getUserInfo().getId(), oldPassWord, password, new Callback<StatusModel>() {
            @Override
            public void success(StatusModel model, Response response) {
                if (model.isSuccess()) {
                    //自动登录用新密码
                    UserInfo userInfo = getUserInfo();
                    // Storing the new password in the saved user means a later autoLogin sends it
                    // instead of the old one.
                    userInfo.setPassword(password);
                    setUserInfo(userInfo);
                    // The listener gets null data on every outcome; the server message is only
                    // logged.
                    listener.onCallBack(true, null);
                    Log.i(TAG, model.getMsg());
                } else {
                    listener.onCallBack(false, null);
                    Log.i(TAG, model.getMsg());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                listener.onCallBack(false, null);
                Log.e(TAG, error.toString());
            }
        });
    }


    /**
     * 用户登录状态:true为登录,false为注销
     */
    public void setLoginStatus(boolean status) {
        // Writes only the flag; the stored user is untouched.
        Public.getSp(BaseApplication.baseApplicationContext).put("isLogin", status);
    }

    public boolean isLogin() {
        return Public.getSp(BaseApplication.baseApplicationContext).get("isLogin", false);
    }

    /**
     * 设置自动登录开关
     */
    public void setAutoLogin(boolean status) {
        Public.getSp(BaseApplication.baseApplicationContext).put("autoLogin", status);
    }

    public boolean isAutoLogin() {
        // Defaults to true when the setting was never written, so logout keeps the stored user
        // unless auto-login was switched off.
        return Public.getSp(BaseApplication.baseApplicationContext).get("autoLogin", true);
    }

    /**
     * 设置推送开关
     */
    public void setPush(boolean status) {
        Public.getSp(BaseApplication.baseApplicationContext).put("push", status);
    }

    public boolean isPush() {
        // Defaults to true when the setting was never written; the flag is not read anywhere in
        // this class.
        return Public.getSp(BaseApplication.baseApplicationContext).get("push", true);
    }
}
