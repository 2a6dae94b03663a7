/*
 * Shows the signed-in user's name and avatar on the personal tab and sends taps to the login,
 * profile, settings, about or list screens. Favorites, messages and questions only open when
 * UserManager.isLogin() is true. onResume re-reads UserManager each time the fragment returns, so
 * a login made in LoginActivity shows up here without further wiring. onActivityResult turns a
 * gallery pick or a camera shot into filePath, decodes it and hands it to uploadImage. After a
 * successful upload, uploadImage logs in again with the stored credentials to fetch the new avatar
 * URL.
 */
package com.jalrerex.zdxd.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseFragment;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.StatusModel;
import com.jalrerex.zdxd.models.UserInfo;
import com.jalrerex.zdxd.utils.BitmapUtils;
import com.jalrerex.zdxd.utils.ImageLoaderUtils;
import com.jalrerex.zdxd.utils.Listener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MineFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Request codes that tell gallery picks from camera shots in onActivityResult; the login and
	 * profile screens are started with code 0, which neither branch matches.
	 */
	private static final int FLAG_CHOOSE_IMG = 1001;
	private static final int FLAG_TAKE_PHOTO = 1002;
	private static final String TAG = "MineFragment";
	private View mContentView;

	private CircleImageView userHeader;
	private TextView userName;

	/**
	 * Images go under <external storage>/MyPhoto/images/upload; saveToLocal writes there and the
	 * camera branch reads from there.
	 */
	public static final String IMAGE_PATH = "MyPhoto";// 存放照片的文件夹
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/upload");
	/**
	 * File name of the camera shot inside FILE_PIC_SCREENSHOT, read by the FLAG_TAKE_PHOTO branch;
	 * being static, it outlives any one fragment instance.
	 */
	private static String localTempImageFileName = ""; // 本地图片文件缓存
	/**
	 * Set by onActivityResult and cleared right after the upload, so a later unrelated result does
	 * not send the same image again.
	 */
	private String filePath; // 上传图片路径

	public static Fragment newInstance() {
		return new MineFragment();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (UserManager.getInstance().isLogin()) {
			UserInfo info = UserManager.getInstance().getUserInfo();
			// Nickname is preferred and falls back to the account when empty; the avatar is only
			// reloaded when a head-image URL exists.
			userName.setText(TextUtils.isEmpty(info.getNickname()) ? info.getAccount() : info.getNickname());
			if (!TextUtils.isEmpty(info.getHeadImg())) {
				ImageLoaderUtils.displayImage(info.getHeadImg(), userHeader);
			}
		} else {
			// Logged-out state puts back the default header and the tap-to-login prompt.
			userName.setText("点击登录");
			userHeader.setImageResource(R.drawable.icon_default_header);
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// mContentView is only inflated here and is handed to setContentView in onActivityCreated;
		// the view returned is whatever BaseFragment.onCreateView builds.
		mContentView = inflater.inflate(R.layout.fragment_mine, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(mContentView);
		setEmptyText("没发现数据");
		setContentShown(true);

		// These getView() lookups depend on setContentView above having placed mContentView, so
		// views are bound here rather than in onCreateView.
		userHeader = (CircleImageView) getView().findViewById(R.id.user_header_image);
		userHeader.setOnClickListener(this);

		userName = (TextView) getView().findViewById(R.id.name_text);
		userName.setOnClickListener(this);

		getView().findViewById(R.id.my_favorites_text).setOnClickListener(this);
		getView().findViewById(R.id.my_message_text).setOnClickListener(this);
		getView().findViewById(R.id.my_question_text).setOnClickListener(this);

		getView().findViewById(R.id.setting_text).setOnClickListener(this);
		getView().findViewById(R.id.about_text).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// No break, so tapping the header falls through to the name case and opens the same
		// screen; its result code 0 is ignored, and the display refresh comes from onResume.
		case R.id.user_header_image:
			// 与点击用户名相同

		case R.id.name_text:// 登录
			if (UserManager.getInstance().isLogin()) {
				intent.setClass(getActivity(), PersonalActivity.class);
				startActivityForResult(intent, 0);
			} else {
				intent.setClass(getActivity(), LoginActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.my_favorites_text:// 查看收藏
			if (UserManager.getInstance().isLogin()) {
				intent.setClass(getActivity(), MyFavoritesActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您尚未登录，无法查看我的收藏", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.my_message_text:// 查看消息

			if (UserManager.getInstance().isLogin()) {
				intent.setClass(getActivity(), MyMessageActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您尚未登录，无法查看我的消息", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.my_question_text:// 查看提问
			if (UserManager.getInstance().isLogin()) {
				intent.setClass(getActivity(), MyQuestionActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您尚未登录，无法查看我的求助", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting_text:// 设置
			intent.setClass(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.about_text:// 关于
			intent.setClass(getActivity(), AboutActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FLAG_CHOOSE_IMG && resultCode == Activity.RESULT_OK) {
			if (data != null) {

				Uri uri = data.getData();
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getActivity().getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						Toast.makeText(getActivity(), "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// 光标移动至开头 获取图片路径
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					// An empty cursor or a missing column leaves pathImg null, so filePath stays
					// null and nothing is uploaded.
					String pathImg = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
					cursor.close();
					filePath = pathImg;
				} else {
					filePath = uri.getPath();
				}
			}
		}

		// 拍摄照片
		else if (requestCode == FLAG_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
			// 设置保存路径
			File file = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
			// The camera writes to the file named by localTempImageFileName, so its absolute path
			// becomes the upload source.
			filePath = file.getAbsolutePath();
		}

		// Runs for every result; only the two branches above set filePath, and resetting it to
		// null makes each image upload once.
		if (filePath != null) {
			// 上传头像
			Bitmap bitmap = BitmapUtils.createBitmap(filePath);
			uploadImage(bitmap);
			filePath = null;
		}
	}

	/**
	 * Writes the bitmap as JPEG at quality 80 to FILE_PIC_SCREENSHOT, creating the folder first;
	 * user id 42 at millis 1000 gives ".../images/upload/42_1000.jpg". Returns that path, or null
	 * if opening or writing fails. Reads the user id, so a user must be logged in.
	 */
	public String saveToLocal(Bitmap bm) {
		String fileName = UserManager.getInstance().getUserInfo().getId() + "_" + System.currentTimeMillis();
		if (!FILE_PIC_SCREENSHOT.exists()) {
			FILE_PIC_SCREENSHOT.mkdirs();// 目录不存在的情况下，创建目录。
		}
		File file = new File(FILE_PIC_SCREENSHOT, fileName);
		String path = file + ".jpg";

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(path);
			bm.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			path = null;
		} catch (IOException e) {

			e.printStackTrace();
			path = null;
		}
		return path;
	}

	// 上传图片
	private void uploadImage(Bitmap bitmap) {
		// The image bytes travel as a Base64 string with DEFAULT flags, sent with the user's
		// client token.
		String strImg = Base64.encodeToString(BitmapUtils.bitmapToBytes(bitmap), Base64.DEFAULT);
		mExpertApi.uploadImg(strImg, UserManager.getInstance().getUserInfo().getClientToken(),
				new Callback<StatusModel>() {

					@Override
					public void success(StatusModel statusModel, Response response) {
						// An HTTP success whose model reports failure is treated like a network
						// failure.
						if (!statusModel.isSuccess()) {
							Toast.makeText(getActivity(), "上传头像失败", Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(getActivity(), "上传头像成功", Toast.LENGTH_SHORT).show();
						final UserInfo user = UserManager.getInstance().getUserInfo();

						// 更新头像信息
						UserManager.getInstance().login(getActivity(), user.getAccount(), user.getPassword(),
								new Listener<Boolean, UserInfo>() {

									@Override
									public void onCallBack(Boolean success, UserInfo reply) {
										if (success) {
											ImageLoaderUtils.displayImage(reply.getHeadImg(), userHeader);
										}
									}
								});

					}

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(getActivity(), "上传头像失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
