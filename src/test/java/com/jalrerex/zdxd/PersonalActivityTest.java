package com.jalrerex.zdxd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalrerex.zdxd.activity.MainActivity;
import com.jalrerex.zdxd.activity.mine.PersonalActivity;
import com.jalrerex.zdxd.manager.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

public class PersonalActivityTest extends AppTestCase {

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void nicknameButtonOpensTheNicknameDialogAndSavesIt() throws Exception {
        loggedIn();
        final PersonalActivity activity = start(PersonalActivity.class);
        click(activity, R.id.modify_nickname_btn);
        View layout = shadowOf(dialog()).getView();
        ((EditText) ((ViewGroup) layout).getChildAt(0)).setText("新昵称");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(toastIs("修改成功"));
        assertEquals("新昵称", text(activity.findViewById(R.id.name_text)));
        assertEquals("新昵称", UserManager.getInstance().getUserInfo().getNickname());
    }

    private static void changePassword(PersonalActivity activity, String old, String next) {
        click(activity, R.id.modify_pwd_btn);
        View layout = shadowOf(dialog()).getView();
        ((EditText) layout.findViewById(R.id.old_pwd_edit)).setText(old);
        ((EditText) layout.findViewById(R.id.new_pwd_edit)).setText(next);
        ((EditText) layout.findViewById(R.id.confirm_pwd_edit)).setText(next);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndLogsOut() throws Exception {
        loggedIn();
        final PersonalActivity activity = start(PersonalActivity.class);
        changePassword(activity, "wrong", "newpass");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        changePassword(activity, "secret", "newpass");
        until(activity::isFinishing);
        assertEquals("密码修改成功，请重新登录", toast());
        assertFalse(UserManager.getInstance().isLogin());
        assertFalse(asked().toString(), asked().toString().contains("assword="));

        // the next start logs in by itself with the new password
        start(MainActivity.class);
        until(() -> UserManager.getInstance().isLogin());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a folder, unlike a photo, decodes to nothing
    public void photoTakenWhileTheAppWasGoneIsUploaded() throws Exception {
        loggedIn();
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class).setup();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        click(controller.get(), R.id.user_header_image);
        shadowOf(dialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        // the process was killed meanwhile: its static fields start over
        Field name = PersonalActivity.class.getDeclaredField("localTempImageFileName");
        name.setAccessible(true);
        name.set(null, "");
        PersonalActivity again = Robolectric.buildActivity(PersonalActivity.class).setup(state).get();
        again.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        until(() -> UserManager.getInstance().getUserInfo().getHeadImg() != null);
        assertEquals("上传头像成功", toast());
    }

    @Test
    public void headImageIsUploadedAndServedBack() throws Exception {
        loggedIn();
        PersonalActivity activity = start(PersonalActivity.class);
        File file = new File(activity.getCacheDir(), "head.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(activity, R.id.user_header_image);
        shadowOf(dialog()).clickOnItem(0);
        shadowOf(activity).receiveResult(nextStarted(activity), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        until(() -> UserManager.getInstance().getUserInfo().getHeadImg() != null);
        assertEquals("上传头像成功", toast());
        HttpURLConnection connection = (HttpURLConnection) new URL(UserManager.getInstance().getUserInfo().getHeadImg()).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void logoutAfterConfirmation() throws Exception {
        loggedIn();
        UserManager.getInstance().setAutoLogin(false);
        PersonalActivity activity = start(PersonalActivity.class);
        click(activity, R.id.logout_btn);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> !UserManager.getInstance().isLogin());
        assertEquals("注销成功", toast());
        assertTrue(activity.isFinishing());
    }
}
