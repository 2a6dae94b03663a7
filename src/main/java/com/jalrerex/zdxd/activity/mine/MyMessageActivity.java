/*
 * Lists the current user's messages in a pull-to-refresh XListView, paged by offset. The first
 * load and a refresh request offset 0 and replace the list; load-more requests from
 * contents.size() and appends. The adapter holds the same list reference, so notifyDataSetChanged
 * is enough to show changes. A logged-in user is needed because loadData reads
 * getUserInfo().getId().
 */
package com.jalrerex.zdxd.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrerex.zdxd.Public;
import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.MessageInfo;
import com.jalrerex.zdxd.models.MessageModel;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 消息
 */

public class MyMessageActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = "MessageActivity";

	private XListView listView;
	private MyListAdapter adapter;
	/**
	 * Null until the first successful load, then the exact list object that is also handed to the
	 * adapter.
	 */
	private List<MessageInfo> contents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);

		initView();
	}

	private void initView() {
		setTitle("我的消息");
		actionbarBack.setVisibility(View.VISIBLE);
		actionbarRight.setVisibility(View.INVISIBLE);

		listView = (XListView) findViewById(R.id.list_view);

		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		listView.setAutoLoadEnable(true);
		// 添加下拉刷新监听
		listView.setXListViewListener(this);
		listView.setRefreshTime(Public.getTimeNow());

		adapter = new MyListAdapter(this);
		listView.setAdapter(adapter);

		// 获取初始数据
		showDialog(0);
		// Dialog 0 opened for the first load is dismissed by both the success and the failure
		// callback.
		loadData(0, Public.DEFAULT_PAGESIZE);
	}

	@Override
	public void onRefresh() {
		loadData(0, Public.DEFAULT_PAGESIZE);
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of messages already held; with 20 held, the next request starts
		// at 20.
		loadData(contents == null ? 0 : contents.size(), Public.DEFAULT_PAGESIZE);
	}

	/**
	 * Called after success or failure, so neither the refresh nor the load-more indicator keeps
	 * spinning after a response.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Public.getTimeNow());
	}

	private void loadData(final int start, int limit) {
		mExpertApi.messageList(UserManager.getInstance().getUserInfo().getId(), start, limit, new Callback<MessageModel>() {
			@Override
			public void success(MessageModel messageModel, Response response) {
				dismissDialog(0);

				if (messageModel != null) {
					List<MessageInfo> list = messageModel.getResults();
					int size = list.size();

					// A positive start means load-more and appends the page; start 0 means first
					// load or refresh and replaces the whole list.
					if (start > 0) {
						contents.addAll(list);
					} else { // 初始化首先或者刷新
						contents = list;
					}

					if (contents.size() < 1) {
						Toast.makeText(MyMessageActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
					}

					adapter.setContents(contents);
					adapter.notifyDataSetChanged();
					onLoad();

					Log.i(TAG, contents.toString());

					// A page shorter than DEFAULT_PAGESIZE means the end was reached, so load-more
					// is switched off; with a page size of 10, a 7-item page disables it and a
					// 10-item page keeps it on.
					if (size < Public.DEFAULT_PAGESIZE || size == 0) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dismissDialog(0);
				onLoad();
				Log.e(TAG, error.toString());
			}
		});
	}

	/**
	 * Keeps a reference to the activity's list rather than a copy; getCount reports 0 until
	 * setContents gives it a list.
	 */
	private class MyListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<MessageInfo> datas;

		private MyListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public List<MessageInfo> getContents() {
			return datas;
		}

		public void setContents(List<MessageInfo> contents) {
			this.datas = contents;
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the message's own id, not its position.
			return datas.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_message, null);
				holder = new ViewHolder();

				holder.msg_type_text = (TextView) convertView.findViewById(R.id.msg_type_text);
				holder.msg_content_text = (TextView) convertView.findViewById(R.id.msg_content_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MessageInfo content = datas.get(position);
			holder.msg_type_text.setText(content.getMsgType());
			holder.msg_content_text.setText(content.getContent());

			return convertView;
		}

		class ViewHolder {
			TextView msg_type_text;
			TextView msg_content_text;
		}

	}
}
