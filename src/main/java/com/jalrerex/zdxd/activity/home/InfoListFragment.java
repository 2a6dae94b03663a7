/*
 * Fragment form of the category list, keyed by an id passed through newInstance's arguments. The
 * view is inflated in onCreateView but handed to the base class only in onActivityCreated. After
 * that, initView wires a SwipeRefreshLayout for refresh and the XListView for load-more, and the
 * first page is requested. loadData fetches items from an offset via mExpertApi.getHomeList and
 * replaces or appends to contents, which the adapter shares by reference. The swipe gesture and
 * XListView's onRefresh both reload from offset 0, while onLoadMore asks from the current item
 * count.
 */
package com.jalrerex.zdxd.activity.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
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

/**
 * Fragment:InfoListFragment
 * Fragment description：信息列表
 */
public class InfoListFragment extends BaseFragment implements XListView.IXListViewListener {

	private static final String TAG = "InfoListFragment";
	private int id;
	/**
	 * Null until the first successful load, then the very list the adapter renders, so appending
	 * here changes the shown rows too.
	 */
	private List<HomeItemModel> contents;
	private XListView mListView;
	private MyListAdapter adapter;
	private Context context;
	private View mContentView;
	private SwipeRefreshLayout swipeLayout;

	/**
	 * The id goes into the arguments Bundle so it can be read back in onActivityCreated.
	 */
	public static Fragment newInstance(int id) {
		Fragment fragment = new InfoListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent and kept for onActivityCreated; the view returned here is the
		// base class's, not this one.
		mContentView = inflater.inflate(R.layout.fragment_list, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		setContentView(mContentView);
		setEmptyText("没发现数据");
		setContentShown(true);
		id = getArguments().getInt("id");
		// initView has to run before the swipe calls below, since it is what assigns swipeLayout.
		initView();
		// 24dp converted to pixels for the current screen, e.g. 48 px at density 2.0, sets where
		// the spinner ends when it is shown.
		swipeLayout.setProgressViewOffset(false, 0,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		// Shows the spinner for the first load; onLoad turns it off when that request succeeds or
		// fails.
		swipeLayout.setRefreshing(true);
		// Posting queues the first request on the layout's message queue instead of starting it
		// inside onActivityCreated itself.
		swipeLayout.post(new Runnable() {
			@Override public void run() {
				loadData(0, Public.DEFAULT_PAGESIZE, id);
			}
		});
	}

	private void initView() {
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
		swipeLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// The swipe gesture reloads from offset 0, the same request as XListView's onRefresh.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				loadData(0, Public.DEFAULT_PAGESIZE, id);
			}
		});

		mListView = (XListView) getView().findViewById(R.id.list_view);
		// Pull-to-refresh on the list is off because the SwipeRefreshLayout handles that gesture;
		// the list keeps only load-more.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setRefreshTime(getTime());
		adapter = new MyListAdapter(context);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The id argument comes from MyListAdapter.getItemId, the model's id, narrowed to
				// int.
				PlayManager.playHomeDetail(getActivity(), (int) id);
			}
		});
	}

	/**
	 * start is an item offset: onLoadMore passes the count held, so with 20 rows the next request
	 * starts at 20. A start above 0 only arises after contents was set, so addAll never meets
	 * null.
	 */
	private void loadData(final int start, final int limit, final int keywords) {
		mExpertApi.getHomeList(start, limit, keywords, new Callback<InfoListModel>() {
			@Override public void success(InfoListModel infoListModel, Response response) {
				Log.i(TAG, infoListModel.toString());
				List<HomeItemModel> list = infoListModel.getResults();
				int total = list.size();
				if (start > 0) {
					contents.addAll(list);
				} else {
					contents = list;
				}
				// Checked on the merged list, so an empty later page after earlier results raises
				// no toast.
				if (contents.size() < 1) {
					Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				}
				onLoad();
				//如果获取的数据小于limit
				if (total >= Public.DEFAULT_PAGESIZE && total != 0) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}

				// Needed after a first page, because contents then refers to a new list the
				// adapter has not yet seen.
				adapter.setContents(contents);
				adapter.notifyDataSetChanged();
			}

			@Override public void failure(RetrofitError error) {
				// Nothing is shown to the user on failure; the rows already loaded stay in place.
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
		// The swipe spinner is stopped here too, so every load, failed or not, ends it.
		swipeLayout.setRefreshing(false);
	}

	/**
	 * Minute-precision label for the list's last-refresh time, built with a new formatter each
	 * call.
	 */
	@SuppressLint("SimpleDateFormat") private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * Row adapter over a list it does not copy; getCount is 0 until setContents is first called.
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
			// New rows are inflated and their child views looked up once, then cached in the tag
			// for reuse.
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
			// Null and "" both hide the cover; visibility is set in both branches because recycled
			// rows keep the previous item's state.
			if (TextUtils.isEmpty(data.getCover())) {
				vh.cover_image.setVisibility(View.GONE);
			} else {
				vh.cover_image.setVisibility(View.VISIBLE);
				ImageLoaderUtils.displayImage(data.getCover(), vh.cover_image);
			}
			vh.title_text.setText(data.getName());
			// Appending "" makes a String; an int passed to setText would be taken as a string
			// resource id.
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
