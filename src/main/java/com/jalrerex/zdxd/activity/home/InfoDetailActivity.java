/*
 * Detail page for either an article or a help question, chosen by the "type" extra. onCreate
 * starts the detail request and, for a logged-in user, asks FavoriteManager whether the item is
 * already a favourite. The detail callback fills the title, the content, one ImageView per image
 * and one line per comment. The favourite button's selected state is the page's record of whether
 * the item is favourited: setFavorite writes it and changeFavorite reads it to choose between save
 * and delete. Sending a comment appends it to the list locally once the server accepts it.
 */
package com.jalrerex.zdxd.activity.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.FavoriteManager;
import com.jalrerex.zdxd.manager.PlayManager;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.CommentInfo;
import com.jalrerex.zdxd.models.InfoDetailModel;
import com.jalrerex.zdxd.models.StatusModel;
import com.jalrerex.zdxd.models.UserInfo;
import com.jalrerex.zdxd.utils.ImageLoaderUtils;
import com.jalrerex.zdxd.utils.Listener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 文章或求助的详情:标题、内容、图片和评论,可以收藏和评论。
 * 由 {@link PlayManager#playDetail} 打开,extras 为 "id" 和 "type"
 */
public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "InfoDetailActivity";
	/**
	 * id and type come from the launching Intent. detail stays null until the detail request
	 * succeeds.
	 */
	private int id;
	private int type;
	private InfoDetailModel detail;

	private TextView titleText;
	private TextView contentText;
	private LinearLayout imagesLayout;
	private LinearLayout commentsLayout;
	private EditText commentEdit;
	private Button favoriteBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		// A missing id becomes 0, and a missing type becomes the article constant. Any type other
		// than the question constant loads through getHomeDetail.
		id = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", PlayManager.CONTENT_ZDXD_ARTICLE);
		setTitle(type == PlayManager.CONTENT_ZDXD_QUESTION ? "求助详情" : "资讯详情");
		actionbarBack.setVisibility(View.VISIBLE);
		actionbarRight.setVisibility(View.INVISIBLE);

		titleText = (TextView) findViewById(R.id.title_text);
		contentText = (TextView) findViewById(R.id.content_text);
		imagesLayout = (LinearLayout) findViewById(R.id.images_layout);
		commentsLayout = (LinearLayout) findViewById(R.id.comments_layout);
		commentEdit = (EditText) findViewById(R.id.comment_edit);
		favoriteBtn = (Button) findViewById(R.id.favorite_btn);
		favoriteBtn.setOnClickListener(this);
		findViewById(R.id.send_btn).setOnClickListener(this);

		// Dialog 0 falls to the default loading message in BaseActivity.onCreateDialog and is
		// dismissed in both callbacks.
		showDialog(0);
		loadData();
		// Favourite status is only asked for when a user is logged in; otherwise the button keeps
		// the state its layout gives it. The status callback's success flag is used directly as
		// the favourite state.
		if (UserManager.getInstance().isLogin()) {
			FavoriteManager.status(this, UserManager.getInstance().getUserInfo().getId(), id, type,
					new Listener<Boolean, Object>() {
						@Override
						public void onCallBack(Boolean success, Object reply) {
							setFavorite(success);
						}
					});
		}
	}

	private void loadData() {
		Callback<InfoDetailModel> callback = new Callback<InfoDetailModel>() {
			@Override
			public void success(InfoDetailModel model, Response response) {
				dismissDialog(0);
				detail = model;
				titleText.setText(model.getName());
				contentText.setText(model.getContent());
				// Old images and comments are removed before new ones are added, so a repeated
				// load does not duplicate them.
				imagesLayout.removeAllViews();
				if (model.getImages() != null) {
					for (String image : model.getImages()) {
						ImageView imageView = new ImageView(InfoDetailActivity.this);
						// adjustViewBounds lets each image keep its aspect ratio inside the
						// vertical layout.
						imageView.setAdjustViewBounds(true);
						imagesLayout.addView(imageView);
						ImageLoaderUtils.displayImage(image, imageView);
					}
				}
				commentsLayout.removeAllViews();
				if (model.getComments() != null) {
					for (CommentInfo comment : model.getComments()) {
						addComment(comment.getNickname(), comment.getContent());
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dismissDialog(0);
				Log.e(TAG, error.toString());
			}
		};
		if (type == PlayManager.CONTENT_ZDXD_QUESTION) {
			mExpertApi.getQuestionDetail(id, callback);
		} else {
			mExpertApi.getHomeDetail(id, callback);
		}
	}

	/**
	 * Appends one comment line in the form "nickname: content". It is used both for loaded
	 * comments and for a newly sent one.
	 */
	private void addComment(String nickname, String content) {
		TextView commentText = new TextView(this);
		commentText.setPadding(0, 8, 0, 8);
		commentText.setText(nickname + ": " + content);
		commentsLayout.addView(commentText);
	}

	/**
	 * The button's selected flag is the state changeFavorite reads, so this method must be the
	 * only place that flips it.
	 */
	private void setFavorite(boolean favorite) {
		favoriteBtn.setSelected(favorite);
		favoriteBtn.setText(favorite ? "已收藏" : "收藏");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.send_btn:
				sendComment();
				break;
			case R.id.favorite_btn:
				changeFavorite();
				break;
		}
	}

	private void sendComment() {
		if (!UserManager.getInstance().isLogin()) {
			Toast.makeText(this, "您尚未登录，无法评论", Toast.LENGTH_SHORT).show();
			return;
		}
		final String content = commentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		UserInfo user = UserManager.getInstance().getUserInfo();
		// The author name is the nickname when set and the account otherwise, the same rule
		// PublishActivity uses.
		final String nickname = TextUtils.isEmpty(user.getNickname()) ? user.getAccount() : user.getNickname();
		mExpertApi.commentSave(user.getId(), user.getHeadImg(), nickname, id, type, content, new Callback<StatusModel>() {
			@Override
			public void success(StatusModel statusModel, Response response) {
				if (statusModel.isSuccess()) {
					Toast.makeText(InfoDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					commentEdit.setText("");
					// After a successful send, the comment is added locally with the same nickname
					// that was sent, instead of reloading the whole detail.
					addComment(nickname, content);
				} else {
					Toast.makeText(InfoDetailActivity.this, statusModel.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, error.toString());
			}
		});
	}

	/**
	 * 已收藏时取消收藏,否则收藏
	 */
	private void changeFavorite() {
		if (!UserManager.getInstance().isLogin()) {
			Toast.makeText(this, "您尚未登录，无法收藏", Toast.LENGTH_SHORT).show();
			return;
		}
		int userId = UserManager.getInstance().getUserInfo().getId();
		// The button is updated only inside the listener after a successful call, so a failed save
		// or delete leaves it as it was.
		final boolean favorite = !favoriteBtn.isSelected();
		Listener<Boolean, Object> listener = new Listener<Boolean, Object>() {
			@Override
			public void onCallBack(Boolean success, Object reply) {
				if (success) {
					setFavorite(favorite);
					Toast.makeText(InfoDetailActivity.this, favorite ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
				}
			}
		};
		if (favorite) {
			// The name and cover come from the loaded detail, or are null if it has not arrived
			// yet.
			FavoriteManager.save(this, userId, id, type, detail == null ? null : detail.getName(),
					detail == null ? null : detail.getCover(), listener);
		} else {
			// delete takes the content id and type as strings, unlike save, which takes them as
			// ints.
			FavoriteManager.delete(this, userId, String.valueOf(id), String.valueOf(type), listener);
		}
	}
}
