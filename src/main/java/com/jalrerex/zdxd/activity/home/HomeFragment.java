/*
 * Shows the home screen as a pull-to-refresh expandable list of content groups and their items,
 * with a banner pager added as the list header. onActivityCreated runs initView and then initData,
 * and initData posts loadData. loadData fetches the groups through the inherited mExpertApi. On
 * success the group named "横幅" feeds the banner pager, and every other group goes into datas.
 * datas is the same list the expandable adapter and both click listeners read. After every
 * response, onLoad expands all groups and hides the refresh spinner. Tapping a group opens
 * InfoListActivity, and tapping an item plays it through PlayManager.
 */
package com.jalrerex.zdxd.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseFragment;
import com.jalrerex.zdxd.manager.PlayManager;
import com.jalrerex.zdxd.models.HomeItemModel;
import com.jalrerex.zdxd.models.HomeModel;
import com.jalrerex.zdxd.utils.ImageLoaderUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	public static Fragment newInstance() {
		return new HomeFragment();
	}

	/**
	 * Set in onActivityCreated and used by the adapters, the listeners and the Toast.
	 */
	private Context context;
	private View mContentView;
	private ExpandableListView mExpandableListView;// 列表
	private MyExpandableListAdapter adapter;

	private List<HomeModel> contents;
	/**
	 * Items of the group named "横幅"; keeps its previous value when a later response has no such
	 * group.
	 */
	private List<HomeItemModel> bannerDatas;
	/**
	 * This same instance is handed to the list adapter, so clearing and refilling it in success
	 * changes what the list shows and what the click listeners index.
	 */
	private List<HomeModel> datas = new ArrayList<HomeModel>();

	private MyPagerAdapter bannerAdapter;
	private ViewPager viewPager;
	private SwipeRefreshLayout swipeLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Kept so onActivityCreated can hand it to setContentView.
		mContentView = inflater.inflate(R.layout.fragment_home, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		setContentView(mContentView);
		setEmptyText("没发现数据");
		// initView finds its widgets through getView(), so it runs after the content view is set;
		// initData needs swipeLayout, so it runs after initView.
		initView();
		initData();
	}

	@Override
	public void onRefresh() {
		loadData();
	}

	/**
	 * Reached from both success and failure, so the spinner is always stopped; groups are expanded
	 * here because the group click listener consumes taps and users cannot expand them.
	 */
	private void onLoad() {
		for (int i = 0; i < datas.size(); i++) {
			mExpandableListView.expandGroup(i);
		}
		swipeLayout.setRefreshing(false);// 关闭刷新进度条
	}

	private String getTime() {
		// Formats the current time as month-day hour:minute, zero-padded, for example "07-04
		// 09:05".
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}

	// 初始化控件
	private void initView() {
		swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh);
		// The spinner cycles through these four colours.
		swipeLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		swipeLayout.setOnRefreshListener(this);

		mExpandableListView = (ExpandableListView) getView().findViewById(R.id.expandable_list_view);
		// The banner header is added before setAdapter below, since older ListView versions reject
		// headers added after an adapter is set.
		initBannerView();
		adapter = new MyExpandableListAdapter(context);
		mExpandableListView.setAdapter(adapter);
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Intent intent = new Intent(context, InfoListActivity.class);
				intent.putExtra("id", datas.get(groupPosition).getId());
				intent.putExtra("name", datas.get(groupPosition).getName());
				startActivity(intent);
				// Returning true consumes the tap, so the group opens its list instead of
				// collapsing.
				return true;
			}
		});
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The indices point into datas, the same list the adapter draws from.
				PlayManager.playHomeDetail(context, datas.get(groupPosition).getResults().get(childPosition).getId());
				return true;
			}
		});
	}

	private void initBannerView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_home_banner, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// The child fragment manager is used because the banner pages are fragments nested inside
		// this fragment.
		bannerAdapter = new MyPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(bannerAdapter);
		mExpandableListView.addHeaderView(view);
	}

	private void initData() {
		// Places the spinner 24dp from the top, converted to pixels by screen density, for example
		// 48px at density 2.0.
		swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		swipeLayout.setRefreshing(true);
		// The spinner shows at once, and posting defers the request to a later pass of the UI
		// message queue.
		swipeLayout.post(new Runnable() {
			@Override
			public void run() {
				loadData();
			}
		});
	}

	private void loadData() {
		setContentShown(true);
		mExpertApi.getHomeInfo(new Callback<List<HomeModel>>() {

			@Override
			public void failure(RetrofitError error) {
				setContentShown(true);
				// On failure the lists keep their previous data; only the spinner is stopped.
				onLoad();
				Log.i("Main", error.toString());
			}

			@Override
			public void success(List<HomeModel> homeModels, Response response) {
				setContentShown(true);
				contents = homeModels;
				// An empty response only shows a toast and goes on, so the clear below empties the
				// list.
				if (contents.size() < 1) {
					Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				}
				// For a response [横幅, A, B], bannerDatas becomes 横幅's results and datas becomes
				// [A, B].
				datas.clear();
				for (HomeModel homeModel : contents) {
					if (homeModel.getName().equals("横幅")) {
						// 广告信息
						bannerDatas = homeModel.getResults();
					} else {
						datas.add(homeModel);
					}
				}
				// Both adapters are notified before onLoad, so the expansion covers the new
				// groups.
				bannerAdapter.setContents(bannerDatas);
				bannerAdapter.notifyDataSetChanged();
				adapter.setContents(datas);
				adapter.notifyDataSetChanged();
				onLoad();
				Log.i("Main", homeModels.toString());
			}
		});
	}

	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * The banner items; this shadows the fragment's datas field.
		 */
		private List<HomeItemModel> datas;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public List<HomeItemModel> getContents() {
			return datas;
		}

		public void setContents(List<HomeItemModel> contents) {
			this.datas = contents;
		}

		@Override
		public Fragment getItem(int position) {
			return BannerFragment.newInstance(datas.get(position));
		}

		@Override
		public int getCount() {
			// Before the first load the list is null, so there are zero pages.
			return datas == null ? 0 : datas.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after each load, so a refresh shows the new banners.
			return POSITION_NONE;
		}
	}

	/**
	 * Groups are the HomeModel entries in types, and each group's children are its getResults()
	 * items.
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private LayoutInflater inflater;
		// 组名
		private List<HomeModel> types;

		private MyExpandableListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public List<HomeModel> getContents() {
			return types;
		}

		public void setContents(List<HomeModel> contents) {
			this.types = contents;
		}

		@Override
		public int getGroupCount() {
			return types == null ? 0 : types.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group with null results shows no children.
			return types.get(groupPosition).getResults() == null ? 0 : types.get(groupPosition).getResults().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return types.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return types.get(groupPosition).getResults().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return types.get(groupPosition).getId();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return types.get(groupPosition).getResults().get(childPosition).getId();
		}

		@Override
		public boolean hasStableIds() {
			// Ids come from the models' getId values.
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Holders are stored in the row's tag so recycled rows skip the findViewById lookups.
			GroupViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_home_classify, null);
				holder = new GroupViewHolder();
				holder.classify_text = (TextView) convertView.findViewById(R.id.classify_text);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			holder.classify_text.setText(types.get(groupPosition).getName());
			return convertView;
		}

		class GroupViewHolder {
			private TextView classify_text;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			ChildViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_home_classify_content, null);
				holder = new ChildViewHolder();
				holder.cover_image = (ImageView) convertView.findViewById(R.id.cover_image);
				holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
				holder.comment_count_text = (TextView) convertView.findViewById(R.id.comment_count_text);
				holder.view_count_text = (TextView) convertView.findViewById(R.id.view_count_text);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			HomeItemModel item = types.get(groupPosition).getResults().get(childPosition);
			// Visibility is set in both branches because a recycled row may carry the state of
			// another item.
			if (TextUtils.isEmpty(item.getCover())) {
				holder.cover_image.setVisibility(View.GONE);
			} else {
				holder.cover_image.setVisibility(View.VISIBLE);
				ImageLoaderUtils.displayImage(item.getCover(), holder.cover_image);
			}
			holder.title_text.setText(item.getName().trim());
			// Counts are turned into strings first, since setText with an int would be read as a
			// resource id.
			holder.comment_count_text.setText(item.getCommentCount() + "");
			holder.view_count_text.setText(item.getViewCount() + "");
			return convertView;
		}

		class ChildViewHolder {
			private ImageView cover_image;
			private TextView title_text;
			private TextView comment_count_text;
			private TextView view_count_text;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
