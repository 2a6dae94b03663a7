/*
 * Shows the home groups as swipeable tabs, one InfoListFragment per group. onActivityCreated binds
 * MyPagerAdapter to the pager and a TabPageIndicator, then calls loadData. loadData builds an
 * ExpertApi through RetrofitUtils and fetches the groups. On success the group named "横幅" is
 * stored in bannerDatas, and the other groups become tabs, after which both the adapter and the
 * indicator are notified.
 */
package com.jalrerex.zdxd.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseFragment;
import com.jalrerex.zdxd.http.ExpertApi;
import com.jalrerex.zdxd.http.RetrofitUtils;
import com.jalrerex.zdxd.models.HomeItemModel;
import com.jalrerex.zdxd.models.HomeModel;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragmentNew extends BaseFragment {
	public static Fragment newInstance() {
		return new HomeFragmentNew();
	}

	private Context context;
	private View mContentView;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	private PageIndicator indicator;

	private List<HomeModel> contents;
	/**
	 * This same instance is given to the adapter, so the clear and refill in success change the
	 * tabs.
	 */
	private List<HomeModel> datas = new ArrayList<HomeModel>();
	private List<HomeItemModel> bannerDatas;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_home_new, null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
		setContentView(mContentView);
		setEmptyText("没发现数据");
		adapter = new MyPagerAdapter(getChildFragmentManager());
		pager = (ViewPager) getView().findViewById(R.id.pager);
		pager.setAdapter(adapter);
		indicator = (TabPageIndicator) getView().findViewById(R.id.indicator);
		// The indicator reads its tabs from the pager, so it is bound after the adapter is set.
		indicator.setViewPager(pager);
		loadData();
	}

	private void loadData() {
		setContentShown(true);
		// A new API instance is created on every load.
		ExpertApi expertApi = RetrofitUtils.createApi(getActivity(), ExpertApi.class);
		expertApi.getHomeInfo(new Callback<List<HomeModel>>() {

			@Override
			public void failure(RetrofitError error) {
				// On failure the tabs stay as they were.
				setContentShown(true);
				Log.i("Main", error.toString());
			}

			@Override
			public void success(List<HomeModel> homeModels, Response response) {
				setContentShown(true);
				contents = homeModels;
				if (contents.size() < 1) {
					Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
				}
				// For a response [横幅, A, B], bannerDatas gets 横幅's results and the tabs become A
				// and B.
				datas.clear();
				for (HomeModel homeModel : contents) {
					if (homeModel.getName().equals("横幅")) {
						// 广告信息
						bannerDatas = homeModel.getResults();
					} else {
						datas.add(homeModel);
					}
				}
				adapter.setContents(datas);
				adapter.notifyDataSetChanged();
				// The indicator keeps its own tab views and must be told separately to rebuild the
				// titles.
				indicator.notifyDataSetChanged();
				Log.i("Main", homeModels.toString());
			}
		});
	}

	class MyPagerAdapter extends FragmentPagerAdapter {

		private List<HomeModel> contents;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page lists the items of one group, chosen by that group's id.
			return InfoListFragment.newInstance(contents.get(position).getId());
		}

		@Override
		public int getCount() {
			return contents == null ? 0 : contents.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions always fall below the size, so the modulo leaves them unchanged, for
			// example 2 % 5 = 2.
			return contents.get(position % contents.size()).getName();
		}

		public List<HomeModel> getContents() {
			return contents;
		}

		public void setContents(List<HomeModel> contents) {
			this.contents = contents;
		}
	}
}
