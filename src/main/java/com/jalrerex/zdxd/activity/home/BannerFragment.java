/*
 * One page of the home banner. The item it shows travels in the fragment arguments, and its view
 * loads the cover, sets the title and opens the home detail for the item's id on click.
 */
package com.jalrerex.zdxd.activity.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.manager.PlayManager;
import com.jalrerex.zdxd.models.HomeItemModel;
import com.jalrerex.zdxd.utils.ImageLoaderUtils;

/**
 * 首页横幅的一页:封面和标题,点击打开详情
 */
public class BannerFragment extends Fragment {

	/**
	 * The item is stored in the arguments bundle under "item", so the page can be rebuilt from its
	 * arguments. putSerializable compiles here only because HomeItemModel is Serializable.
	 */
	public static Fragment newInstance(HomeItemModel item) {
		Fragment fragment = new BannerFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", item);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// This reads back the key that newInstance wrote.
		final HomeItemModel item = (HomeItemModel) getArguments().getSerializable("item");
		View view = inflater.inflate(R.layout.fragment_banner, container, false);
		ImageLoaderUtils.displayImage(item.getCover(), (ImageView) view.findViewById(R.id.cover_image));
		((TextView) view.findViewById(R.id.title_text)).setText(item.getName());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayManager.playHomeDetail(getActivity(), item.getId());
			}
		});
		return view;
	}
}
