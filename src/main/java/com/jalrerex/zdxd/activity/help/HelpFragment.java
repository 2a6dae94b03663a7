/*
 * Shows the paged list of help questions. A swipe refresh, or the first open, asks for the first
 * page and replaces the rows. Reaching the bottom of the XListView asks for the next page from the
 * current row count and appends it. Both paths go through loadData, whose callback updates the
 * shared contents list, hands it to the adapter and stops every loading indicator through onLoad.
 * Tapping a row opens the help detail for that question's id.
 */
package com.jalrerex.zdxd.activity.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.jalrerex.zdxd.base.BaseFragment;
import com.jalrerex.zdxd.manager.PlayManager;
import com.jalrerex.zdxd.models.QuestionItemModel;
import com.jalrerex.zdxd.models.QuestionModel;
import com.jalrerex.zdxd.utils.ImageLoaderUtils;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment:HelpFragment
 * Fragment description：求助列表,每页 {@link Public#DEFAULT_PAGESIZE} 条
 */
public class HelpFragment extends BaseFragment implements XListView.IXListViewListener {

	private static final String TAG = "HelpFragment";
	/**
	 * Rows loaded so far. It is null until the first successful load. A load from start 0 replaces
	 * it with the response list, and later pages are appended to it.
	 */
	private List<QuestionItemModel> contents;
	private XListView mListView;
	private MyListAdapter adapter;
	private Context context;
	private View mContentView;
	private SwipeRefreshLayout swipeLayout;

	public static Fragment newInstance() {
		return new HelpFragment();
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is only inflated and kept here. It is handed to setContentView in
		// onActivityCreated, and the view returned is the one BaseFragment's onCreateView builds.
		mContentView = inflater.inflate(R.layout.fragment_list, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		setContentView(mContentView);
		setEmptyText("没发现数据");
		setContentShown(true);

		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				HelpFragment.this.onRefresh();
			}
		});
		mListView = (XListView) getView().findViewById(R.id.list_view);
		// 下拉刷新由 SwipeRefreshLayout 负责
		mListView.setPullRefreshEnable(false);
		// Loading more at the bottom starts enabled. After each page, loadData turns it off or
		// leaves it on depending on that page's size.
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(Public.getTimeNow());
		adapter = new MyListAdapter(context);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id here is the question id, because MyListAdapter.getItemId returns it.
				PlayManager.playHelpDetail(getActivity(), (int) id);
			}
		});
		// The spinner is turned on by hand for the first page, since no swipe started it. onLoad
		// turns it off when the request ends, whether it succeeded or failed.
		swipeLayout.setRefreshing(true);
		loadData(0, Public.DEFAULT_PAGESIZE);
	}

	/**
	 * start 为 0 时替换列表,否则追加
	 */
	private void loadData(final int start, final int limit) {
		mExpertApi.getQuestitonList(start, limit, "", new Callback<QuestionModel>() {
			@Override public void success(QuestionModel questionModel, Response response) {
				List<QuestionItemModel> list = questionModel.getResults();
				if (start > 0) {
					contents.addAll(list);
				} else {
					contents = list;
				}
				// The check runs after the merge, so the no-data toast appears only when the whole
				// list is empty, not when a later page comes back empty.
				if (contents.size() < 1) {
					Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				}
				onLoad();
				// A page shorter than limit means there is nothing more to fetch. For example,
				// with a limit of 10, a reply of 7 rows disables load-more, while a reply of 10
				// leaves it on and the next request starts at contents.size().
				mListView.setPullLoadEnable(list.size() >= limit);
				adapter.setContents(contents);
				adapter.notifyDataSetChanged();
			}

			@Override public void failure(RetrofitError error) {
				// On failure the current rows stay as they are. onLoad still stops the spinners so
				// the user can try again.
				onLoad();
				Log.e(TAG, error.toString());
			}
		});
	}

	@Override public void onRefresh() {
		loadData(0, Public.DEFAULT_PAGESIZE);
	}

	@Override public void onLoadMore() {
		// The next page starts at the number of rows already shown, so 20 loaded rows means a
		// request from offset 20. With nothing loaded yet it starts at 0, which loadData treats as
		// a replacement.
		loadData(contents == null ? 0 : contents.size(), Public.DEFAULT_PAGESIZE);
	}

	/**
	 * Stops both XListView indicators and the swipe spinner, whichever one started the load, and
	 * stamps the refresh time.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(Public.getTimeNow());
		swipeLayout.setRefreshing(false);
	}

	/**
	 * Keeps the same list object that loadData passes to setContents. Appends made there become
	 * visible once notifyDataSetChanged is called.
	 */
	private class MyListAdapter extends BaseAdapter {

		private List<QuestionItemModel> datas;
		private LayoutInflater inflater;

		private MyListAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
		}

		public void setContents(List<QuestionItemModel> contents) {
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
			ViewHolder vh;
			// Each new row is inflated once and its views are cached in a ViewHolder tag. Recycled
			// rows reuse those views instead of looking them up again.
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
			QuestionItemModel data = datas.get(position);
			// Rows are recycled, so the cover must be set back to VISIBLE when there is an image.
			// Otherwise a row that was hidden for an earlier item would stay hidden.
			if (TextUtils.isEmpty(data.getCover())) {
				vh.cover_image.setVisibility(View.GONE);
			} else {
				vh.cover_image.setVisibility(View.VISIBLE);
				ImageLoaderUtils.displayImage(data.getCover(), vh.cover_image);
			}
			vh.title_text.setText(data.getName());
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
