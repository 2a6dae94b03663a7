/*
 * Lets a user publish a help request with a title, content and up to five pictures. Five
 * ImageDisplayer slots sit in a row; a click on one records its position and offers the gallery or
 * the camera. onActivityResult turns the result into a file path, shows the bitmap in that slot
 * and stores the path at the same index. Cancelling a slot clears its path and puts a fresh empty
 * slot in its place. publish checks the text, packs the chosen pictures into the five file
 * arguments of mExpertApi.save and closes the page once the server reports success.
 */
package com.jalrerex.zdxd.activity.help;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalrerex.zdxd.Public;
import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.activity.mine.PersonalActivity;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.StatusModel;
import com.jalrerex.zdxd.models.UserInfo;
import com.jalrerex.zdxd.utils.BitmapUtils;
import com.jalrerex.zdxd.view.ImageDisplayer;

import java.io.File;
import java.util.Date;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * FileName: PublishActivity<br>
 * Description: 发布求助,标题、内容和最多五张图片<br>
 */
public class PublishActivity extends BaseActivity implements ImageDisplayer.OnChooseImageClickListener,
        ImageDisplayer.OnCancelImageChooseListener {

    private static final String TAG = "PublishActivity";
    /**
     * These request codes are matched in onActivityResult to tell a gallery pick from a camera
     * shot.
     */
    private static final int FLAG_CHOOSE_IMG = 1001;
    private static final int FLAG_TAKE_PHOTO = 1002;
    private static final int MAX_IMAGES = 5;
    /**
     * Name of the camera output file. It is set when the camera is launched and read back in
     * onActivityResult to rebuild the same path. It is static and starts empty.
     */
    private static String localTempImageFileName = "";

    private EditText titleEdit;
    private EditText contentEdit;
    private LinearLayout photosLayout;
    /**
     * displayers and imagePaths share indexes: slot i shows the picture whose path is
     * imagePaths[i], and a null path means slot i has no picture.
     */
    private ImageDisplayer[] displayers = new ImageDisplayer[MAX_IMAGES];
    private String[] imagePaths = new String[MAX_IMAGES];
    /**
     * The slot that the pending gallery or camera result belongs to. onImageClick sets it before
     * the chooser opens.
     */
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        setTitle("发布求助");
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarRight.setVisibility(View.INVISIBLE);

        titleEdit = (EditText) findViewById(R.id.title_edit);
        contentEdit = (EditText) findViewById(R.id.content_edit);
        photosLayout = (LinearLayout) findViewById(R.id.photos_layout);
        for (int i = 0; i < MAX_IMAGES; i++) {
            photosLayout.addView(newDisplayer(i));
        }
        findViewById(R.id.publish_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    /**
     * Builds the slot view for a position, registers this activity as both of its listeners and
     * stores it in displayers, replacing any earlier slot at that index.
     */
    private ImageDisplayer newDisplayer(int position) {
        ImageDisplayer displayer = new ImageDisplayer(this, position);
        displayer.setOnChooseImageClickListener(this);
        displayer.setOnCancelImageChooseListener(this);
        displayers[position] = displayer;
        return displayer;
    }

    @Override
    public void onImageClick(ImageDisplayer view, int position) {
        currentPosition = position;
        chooseImgMode();
    }

    /**
     * 取消选择:换上一个空的图片位
     */
    @Override
    public void onCancelClick(ImageDisplayer view, int position) {
        imagePaths[position] = null;
        // Removal and reinsertion use the same index, so the new empty slot takes the old one's
        // place in the row.
        photosLayout.removeViewAt(position);
        photosLayout.addView(newDisplayer(position), position);
    }

    /**
     * 选择图片方式,与个人中心设置头像相同
     */
    private void chooseImgMode() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("添加图片");
        String[] items = {"本地相册", "相机拍照"};
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: // 本地相册
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, FLAG_CHOOSE_IMG);
                        break;
                    case 1: // 相机拍照
                        if (Public.isSdCardExist(PublishActivity.this, true)) {
                            // The name is the current time in milliseconds with a .png suffix, so
                            // each photo gets its own file.
                            localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
                            File dir = PersonalActivity.FILE_PIC_SCREENSHOT;
                            // The directory is created first so the camera has somewhere to write
                            // the file.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            photoIntent.putExtra("orientation", 0);
                            // The camera writes to this file, and the result branch does not read
                            // the returned Intent; it rebuilds this same path from
                            // localTempImageFileName instead.
                            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, localTempImageFileName)));
                            startActivityForResult(photoIntent, FLAG_TAKE_PHOTO);
                        }
                        break;
                }
            }
        });
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = null;
        if (requestCode == FLAG_CHOOSE_IMG && resultCode == RESULT_OK && data != null) { // 本地相册
            Uri uri = data.getData();
            // A URI with an authority is a content URI and is resolved to a file path through the
            // DATA column. A URI without one is used as a path directly.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (null == cursor) {
                    // A null cursor ends the method with a toast and leaves the slot unchanged.
                    Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            } else {
                filePath = uri.getPath();
            }
        } else if (requestCode == FLAG_TAKE_PHOTO && resultCode == RESULT_OK) { // 相机拍照
            filePath = new File(PersonalActivity.FILE_PIC_SCREENSHOT, localTempImageFileName).getAbsolutePath();
        }

        // filePath stays null for cancelled or unrecognised results, so the slot keeps whatever it
        // showed before.
        if (filePath != null) {
            displayers[currentPosition].setDisplayImage(BitmapUtils.createBitmap(filePath));
            imagePaths[currentPosition] = filePath;
        }
    }

    private void publish() {
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            Toast.makeText(this, "标题和内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // 选中的图片依次放前面,没有的为 null,不会上传
        TypedFile[] files = new TypedFile[MAX_IMAGES];
        // count packs the chosen pictures to the front. For example, pictures in slots 1 and 3
        // only fill files[0] and files[1], and files[2] to files[4] stay null.
        int count = 0;
        for (String path : imagePaths) {
            if (path != null) {
                files[count++] = new TypedFile("image/*", new File(path));
            }
        }

        UserInfo user = UserManager.getInstance().getUserInfo();
        // The nickname is sent as the author name when it is set; otherwise the account name is
        // used.
        String userName = TextUtils.isEmpty(user.getNickname()) ? user.getAccount() : user.getNickname();
        // Dialog 5 gets the uploading message in BaseActivity.onCreateDialog, and both callbacks
        // dismiss it.
        showDialog(5);
        mExpertApi.save(title, content, userName, user.getHeadImg(), user.getId(),
                files[0], files[1], files[2], files[3], files[4], new retrofit.Callback<StatusModel>() {
                    @Override
                    public void success(StatusModel statusModel, Response response) {
                        dismissDialog(5);
                        // Only a success status closes the page. Otherwise the server's message is
                        // shown and the input stays in place for another try.
                        if (statusModel.isSuccess()) {
                            Toast.makeText(PublishActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(PublishActivity.this, statusModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissDialog(5);
                        Toast.makeText(PublishActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, error.toString());
                    }
                });
    }
}
