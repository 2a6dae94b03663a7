/*
 * Profile screen for the signed-in user: it shows the avatar, display name and account, and lets
 * the user change the avatar, nickname or password, or log out. onClick routes each click by view
 * id to one dialog per action. Changing the avatar goes through chooseImgMode, then a gallery or
 * camera activity, then onActivityResult. That method resolves a file path, decodes it and passes
 * the bitmap to uploadImage, and a successful upload is followed by a fresh login to get the new
 * image address. Nickname and password changes go to the server and update the user held by
 * UserManager, and a password change ends with a logout.
 */
package com.jalrerex.zdxd.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrerex.zdxd.Public;
import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.StatusModel;
import com.jalrerex.zdxd.models.UserInfo;
import com.jalrerex.zdxd.models.UserInfoModel;
import com.jalrerex.zdxd.utils.BitmapUtils;
import com.jalrerex.zdxd.utils.ImageLoaderUtils;
import com.jalrerex.zdxd.utils.Listener;
import com.jalrerex.zdxd.utils.MD5;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * FileName: PersonalActivity<br>
 * Description: 个人中心<br>
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera shot.
     */
    private static final int FLAG_CHOOSE_IMG = 1001;
    private static final int FLAG_TAKE_PHOTO = 1002;
    public static final String IMAGE_PATH = "MyPhoto";
    private CircleImageView userHeader;// 用户头像
    /**
     * Together with the next two fields, this builds the folder MyPhoto/images/upload on external
     * storage, where camera shots are written.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,"images/upload");
    /**
     * Name of the file the camera was told to write. It is static and saved with the instance
     * state so that onActivityResult can rebuild the same path even if the activity was recreated
     * while the camera was open.
     */
    private static String localTempImageFileName = "";
    /**
     * Cached copy of UserManager's user, read in initView; the nickname dialog edits this object
     * and sends it.
     */
    private UserInfo userInfo;
    private TextView userName;
    private TextView accountText;
    /**
     * Path chosen by the last result. It is cleared after each upload so that it is used only
     * once.
     */
    private String filePath;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        initView();
        // Restored after initView, which does not read the name; only onActivityResult needs it.
        if (savedInstanceState != null) {
            localTempImageFileName = savedInstanceState.getString("localTempImageFileName", "");
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("localTempImageFileName", localTempImageFileName);
    }

    private void initView () {
        setTitle("个人中心");
        actionbarRight.setVisibility(View.INVISIBLE);
        actionbarBack.setVisibility(View.VISIBLE);
        userHeader = (CircleImageView) findViewById(R.id.user_header_image);
        userHeader.setOnClickListener(this);

        userName = (TextView) findViewById(R.id.name_text);
        userName.setOnClickListener(this);

        accountText = (TextView) findViewById(R.id.account_text);
        userInfo = UserManager.getInstance().getUserInfo();
        // Falls back to the account when no nickname is set.
        userName.setText(TextUtils.isEmpty(userInfo.getNickname()) ? userInfo.getAccount() : userInfo.getNickname());
        accountText.setText(userInfo.getAccount());
        if (!TextUtils.isEmpty(userInfo.getHeadImg())) {
            ImageLoaderUtils.displayImage(userInfo.getHeadImg(), userHeader);
        }

        findViewById(R.id.modify_nickname_btn).setOnClickListener(this);
        findViewById(R.id.modify_pwd_btn).setOnClickListener(this);
        findViewById(R.id.logout_btn).setOnClickListener(this);
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.user_header_image:
                chooseImgMode();
                break;
            case R.id.modify_nickname_btn:
            // Tapping the name and the modify-nickname button both open the same dialog.
            case R.id.name_text:
                modifyName();
                break;
            case R.id.modify_pwd_btn:
                modifyPassword();
                break;
            case R.id.logout_btn:
                logout();
                break;
        }
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK) { // 本地相册
            if (data != null) {
                Uri uri = data.getData();
                // A content URI (one with an authority) is resolved to a file path through the
                // media store's data column. A URI without an authority is treated as a plain file
                // path.
                if (!TextUtils.isEmpty(uri.getAuthority())) {
                    //查询选择图片
                    Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);

                    if (null == cursor) {
                        Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // A missing row or column leaves path null, so nothing is uploaded below.
                    String path = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
                    cursor.close();
                    filePath = path;
                }else {
                    filePath = uri.getPath();
                }
            }
        }else if(requestCode == FLAG_TAKE_PHOTO &&  resultCode == RESULT_OK){  //相机拍照
            // The camera returns no path, so it is rebuilt from the same folder and file name that
            // chooseImgMode passed as EXTRA_OUTPUT.
            File f= new File(FILE_PIC_SCREENSHOT,localTempImageFileName);
            filePath = f.getAbsolutePath();
        }

        // Reached for every result code. For a cancelled or unknown request, filePath is still
        // null from the last reset, so nothing happens.
        if (filePath != null) {
            Bitmap bitmap = BitmapUtils.createBitmap(filePath);
            uploadImage(bitmap);
            filePath = null;
        }
    }

    /**
     * 修改昵称
     */
    private void modifyName () {
        // Builds a padded EditText inside a LinearLayout to serve as the dialog body.
        final EditText editText = new EditText(this);
        editText.setHint("请输入新的昵称");
        editText.setBackgroundResource(R.drawable.edit_normal);

        final LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.setPadding(10, 10, 10, 10);
        editText.setLayoutParams(layoutParams);
        layout.addView(editText);

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("修改昵称");
        alert.setIcon(android.R.drawable.ic_dialog_info);
        alert.setView(layout);
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                // Dialog 9999 covers the request and is dismissed in both callbacks.
                showDialog(9999);
                // The trimmed text is stored on the cached user before sending, and the request
                // takes the nickname from there.
                userInfo.setNickname(editText.getText().toString().trim());
                mExpertApi.update(userInfo.getClientToken(), userInfo.getNickname(), new retrofit.Callback<UserInfoModel>() {
                    @Override
                    public void success (UserInfoModel userInfoModel, Response response) {
                        dismissDialog(9999);
                        if (userInfoModel.isSuccess()) {
                            Toast.makeText(PersonalActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // The user returned by the server replaces the one in UserManager, so
                            // other screens see the new nickname.
                            UserManager.getInstance().setUserInfo(userInfoModel.getUserInfo());
                            userName.setText(userInfoModel.getUserInfo().getNickname());
                        }
                        Log.i(getRunningActivityName(),userInfoModel.toString());
                    }

                    @Override
                    public void failure (RetrofitError error) {
                        dismissDialog(9999);
                        Log.e(getRunningActivityName(), error.toString());
                    }
                });
            }
        });
        alert.setNegativeButton("取消", null);
        alert.show();
    }

    /**
     * 选择图片方式
     */
    private void chooseImgMode () {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("设置头像");
        // The order matters: index 0 opens the gallery and index 1 the camera in the switch below.
        String[] items = {"本地相册", "相机拍照"};
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 本地相册
                        Intent intent = new Intent();
                        /* 开启Pictures画面Type设定为image */
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, FLAG_CHOOSE_IMG);
                        break;
                    case 1: //相机拍照
                        // The camera is started only when Public.isSdCardExist reports external
                        // storage; otherwise no camera is launched.
                        if (Public.isSdCardExist(PersonalActivity.this, true)) {
                            // A millisecond timestamp followed by .png gives each shot its own
                            // file name.
                            localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";

                            if (!FILE_PIC_SCREENSHOT.exists()) {
                                FILE_PIC_SCREENSHOT.mkdirs();
                            }

                            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
                            Uri u = Uri.fromFile(f);
                            photoIntent.putExtra("orientation", 0);
                            // EXTRA_OUTPUT makes the camera write the full image to this file,
                            // which onActivityResult then reads.
                            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                            startActivityForResult(photoIntent, FLAG_TAKE_PHOTO);
                        }
                        break;
                }
            }
        });
        alert.show();
    }

    /**
     * 上传图片
     */
    private void uploadImage (Bitmap bitmap) {
        // Dialog 5 covers the upload and is dismissed in both callbacks.
        showDialog(5);
        // The bitmap is sent as Base64 text together with the user's client token.
        String strImg = Base64.encodeToString(BitmapUtils.bitmapToBytes(bitmap), Base64.DEFAULT);

        mExpertApi.uploadImg(strImg, UserManager.getInstance().getUserInfo().getClientToken(), new retrofit.Callback<StatusModel>() {
            @Override
            public void success (StatusModel statusModel, Response response) {
                dismissDialog(5);
                if (!statusModel.isSuccess()) {
                    Toast.makeText(PersonalActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Toast.makeText(PersonalActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
                UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // The upload reply carries only a status. The user is therefore logged in again
                // with the stored account and password to fetch the new head image address before
                // it is shown.
                UserManager.getInstance().login(PersonalActivity.this, userInfo.getAccount(), userInfo.getPassword(), new Listener<Boolean, UserInfo>() {
                    @Override
                    public void onCallBack (Boolean success, UserInfo reply) {
                        if (success){
                            ImageLoaderUtils.displayImage(reply.getHeadImg(), userHeader);
                        }

                    }
                });
            }

            @Override
            public void failure (RetrofitError error) {
                dismissDialog(5);
                Log.e(getRunningActivityName(), error.toString());
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout () {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage("确认退出登录吗？");
        builder.setTitle("提示");

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss();
                // UserManager ends the session, then the screen closes.
                UserManager.getInstance().logout(PersonalActivity.this);
                finish();
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void modifyPassword () {
        // Dialog body with old, new and confirm password fields.
        View layout = getLayoutInflater().inflate(R.layout.dialog_modify_password,null);
        final EditText oldPasswordEdit = (EditText) layout.findViewById(R.id.old_pwd_edit);
        final EditText newPasswordEdit = (EditText) layout.findViewById(R.id.new_pwd_edit);
        final EditText confirmPasswordEdit = (EditText) layout.findViewById(R.id.confirm_pwd_edit);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("修改密码");
        builder.setView(layout);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                String oldPassword = oldPasswordEdit.getText().toString().trim();
                String newPassword = newPasswordEdit.getText().toString().trim();
                String confirmPassword = confirmPasswordEdit.getText().toString().trim();

                // All three fields must be non-empty, and the new password must equal the
                // confirmation, before anything is sent.
                if (!TextUtils.isEmpty(oldPassword) && !TextUtils.isEmpty(newPassword) && !TextUtils.isEmpty(confirmPassword)){
                    if(!newPassword.equals(confirmPassword)){
                        Toast.makeText(PersonalActivity.this,"两次输入密码不一致",Toast.LENGTH_SHORT).show();
                    }else {
                        // Each password is Base64 encoded, trimmed and then MD5 hashed. The trim
                        // drops the trailing newline that Base64.DEFAULT appends, so the hash
                        // depends only on the password bytes.
                        oldPassword = MD5.encodeMD5String(Base64.encodeToString(oldPassword.getBytes(), Base64.DEFAULT).trim());
                        newPassword = MD5.encodeMD5String(Base64.encodeToString(newPassword.getBytes(), Base64.DEFAULT).trim());
                        UserManager.getInstance().updatePassword(PersonalActivity.this, oldPassword, newPassword, new Listener<Boolean, UserInfo>() {
                            @Override
                            public void onCallBack (Boolean success, UserInfo reply) {
                                // After a successful change the user is logged out and the screen
                                // closes, so they must sign in again with the new password.
                                if (success){
                                    Toast.makeText(PersonalActivity.this,"密码修改成功，请重新登录",Toast.LENGTH_SHORT).show();
                                    UserManager.getInstance().logout(PersonalActivity.this);
                                    finish();
                                }
                            }
                        });
                        // Closes the dialog as soon as the request starts, without waiting for the
                        // reply.
                        dialog.dismiss();
                    }
                }else {
                    Toast.makeText(PersonalActivity.this,"您填写的密码信息不全",Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
