/*
 * Shows one category's items as a paged list. onCreate reads the category id and title from the
 * Intent, builds the XListView and its adapter, then fetches the first page behind progress dialog
 * 0. loadData asks mExpertApi.getHomeList for items from an offset; its callback either replaces
 * or appends to contents, which the adapter holds by the same reference. Pull-to-refresh reloads
 * from offset 0, load-more asks from the current item count, and tapping a row opens the detail
 * screen for that item's id.
 */
package com.jalrerex.zdxd.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrerex.zdxd.Public;
import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.PlayManager;
import com.jalrerex.zdxd.models.HomeItemModel;
import com.jalrerex.zdxd.models.InfoListModel;
import com.jalrerex.zdxd.utils.ImageLoaderUtils;
import com.markmao.pulltorefresh.widget.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InfoListActivity extends BaseActivity implements XListView.IXListViewListener,
		SwipeRefreshLayout.OnRefreshListener {

	private static final String TAG = "InfoListActivity";
	/**
	 * Category id from the Intent extra "id", falling back to 1 when the extra is absent; it is
	 * sent as the keywords argument of every list request.
	 */
	private int id;
	private String name;
	/**
	 * Null until the first successful load. After that it is the same list object the adapter
	 * renders, so appending here also changes what the adapter shows.
	 */
	private List<HomeItemModel> contents;
	private XListView mListView;
	private MyListAdapter adapter;
	private Context context;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_list);
		id = getIntent().getIntExtra("id", 1);
		name = getIntent().getStringExtra("name");
		setTitle(name);
		context = this;
		actionbarBack.setVisibility(View.VISIBLE);
		initView();
		// Dialog 0 is dismissed in both the success and the failure callback of loadData.
		showDialog(0);
		loadData(0, Public.DEFAULT_PAGESIZE, id);
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.list_view);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		adapter = new MyListAdapter(context);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id argument is what MyListAdapter.getItemId returned, the model's own id,
				// narrowed from long to int.
				PlayManager.playHomeDetail(InfoListActivity.this, (int) id);
			}
		});
	}

	/**
	 * start is an item offset, not a page number: onLoadMore passes the count already held, so
	 * with 20 items shown the next request starts at 20. A start above 0 can only come from
	 * onLoadMore after contents was set, so addAll never meets a null list.
	 */
	private void loadData(final int start, final int limit, final int keywords) {
		mExpertApi.getHomeList(start, limit, keywords, new Callback<InfoListModel>() {
			@Override public void success(InfoListModel infoListModel, Response response) {
				dismissDialog(0);
				Log.i(TAG, infoListModel.toString());
				List<HomeItemModel> list = infoListModel.getResults();
				int total = list.size();
				if (start > 0) {
					contents.addAll(list);
				} else {
					contents = list;
				}
				// Checked on the merged list, so an empty later page after earlier results shows
				// no toast.
				if (contents.size() < 1) {
					Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				}
				// Ends both the pull-refresh and the load-more indicator, whichever one started
				// this request.
				onLoad();
				//如果获取的数据小于limit
				if (total >= Public.DEFAULT_PAGESIZE && total != 0) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}

				// Hands over the current list reference, which is needed after a first page
				// because contents was replaced by a new object.
				adapter.setContents(contents);
				adapter.notifyDataSetChanged();
			}

			@Override public void failure(RetrofitError error) {
				dismissDialog(0);
				// Without this the indicators would keep spinning after a failed request; the rows
				// already shown stay as they were.
				onLoad();
				Log.e(TAG, error.toString());
			}
		});
	}

	@Override public void onRefresh() {
		loadData(0, Public.DEFAULT_PAGESIZE, id);
	}

	@Override public void onLoadMore() {
		loadData(contents == null ? 0 : contents.size(), Public.DEFAULT_PAGESIZE, id);
	}

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	/**
	 * Minute-precision timestamp for the XListView's last-refresh label; a new formatter is built
	 * on each call.
	 */
	@SuppressLint("SimpleDateFormat") private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Row adapter over a list it does not copy; getCount reports 0 until setContents is first
	 * called.
	 */
	private class MyListAdapter extends BaseAdapter {

		private List<HomeItemModel> datas;
		private Context context;
		private LayoutInflater inflater;

		private MyListAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		public List<HomeItemModel> getContents() {
			return datas;
		}

		public void setContents(List<HomeItemModel> contents) {
			this.datas = contents;
		}

		@Override public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override public Object getItem(int position) {
			return datas.get(position);
		}

		@Override public long getItemId(int position) {
			return datas.get(position).getId();
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// A new row is inflated and its child views looked up once, then stored as the row's
			// tag; recycled rows reuse that cached holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_home_classify_content, null);
				vh = new ViewHolder();
				vh.cover_image = (ImageView) convertView.findViewById(R.id.cover_image);
				vh.title_text = (TextView) convertView.findViewById(R.id.title_text);
				vh.comment_count_text = (TextView) convertView.findViewById(R.id.comment_count_text);
				vh.view_count_text = (TextView) convertView.findViewById(R.id.view_count_text);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final HomeItemModel data = datas.get(position);
			// TextUtils.isEmpty treats null and "" alike, so rows without a cover hide the image.
			// Visibility is set in both branches because a recycled row may still carry the
			// previous item's state.
			if (TextUtils.isEmpty(data.getCover())) {
				vh.cover_image.setVisibility(View.GONE);
			} else {
				vh.cover_image.setVisibility(View.VISIBLE);
				ImageLoaderUtils.displayImage(data.getCover(), vh.cover_image);
			}
			vh.title_text.setText(data.getName());
			// Appending "" turns the count into a String; passing an int to setText would be read
			// as a string resource id.
			vh.comment_count_text.setText(data.getCommentCount() + "");
			vh.view_count_text.setText(data.getViewCount() + "");
			return convertView;
		}

		class ViewHolder {
			ImageView cover_image;
			TextView title_text;
			TextView comment_count_text;
			TextView view_count_text;
		}
	}
}
