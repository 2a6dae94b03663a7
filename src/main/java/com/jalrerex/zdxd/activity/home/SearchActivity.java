/*
 * Searches articles by a typed query. Pressing the keyboard's search action hides the keyboard,
 * stores the trimmed text in keywords and requests the first page through mExpertApi.articleSearch
 * behind dialog 4. Each reply replaces the rows when the offset is 0 and appends to them
 * otherwise, sharing the list with the adapter by reference. Load-more is enabled only after a
 * full page, and tapping a row opens the article by its id.
 */
package com.jalrerex.zdxd.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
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

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends BaseActivity implements XListView.IXListViewListener {

	private static final String TAG = "SearchActivity";
	private EditText searchEdit;
	private XListView listView;
	private MyListAdapter adapter;
	/**
	 * Null until the first successful search, then the very list the adapter renders.
	 */
	private List<HomeItemModel> contents;
	/**
	 * Last submitted query, trimmed; it stays "" until the first search.
	 */
	private String keywords = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		initView();
	}

	private void initView() {

		setTitle("搜索文章");
		actionbarRight.setVisibility(View.INVISIBLE);
		actionbarBack.setVisibility(View.VISIBLE);

		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchEdit.setOnEditorActionListener(
				new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Other editor actions return false so their default handling still
						// applies.
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							((InputMethodManager) searchEdit
									.getContext()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											getCurrentFocus()
													.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
							// Paired with dismissDialog(4) in both callbacks of loadData.
							showDialog(4);
							keywords = searchEdit.getText().toString().trim();
							loadData(0, Public.DEFAULT_PAGESIZE, keywords);
							// Returning true consumes the search action so no default handling
							// follows.
							handled = true;
						}
						return handled;
					}
				});

		listView = (XListView) findViewById(R.id.list_view);
		// Both pull gestures start off; load-more is turned on only once a reply fills a whole
		// page.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(true);
		listView.setXListViewListener(this);
		listView.setRefreshTime(Public.getTimeNow());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the id through the list's own adapter at the clicked position, yielding
				// the model id from MyListAdapter.getItemId.
				int contentId = (int) parent.getAdapter().getItemId(position);
				PlayManager.playHomeDetail(SearchActivity.this, contentId);
			}
		});
		adapter = new MyListAdapter(this);
		listView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		// Reads the box as it is now and does not update the stored keywords field.
		loadData(0, Public.DEFAULT_PAGESIZE, searchEdit.getText().toString().trim());
	}

	@Override
	public void onLoadMore() {
		// Later pages are of the query last searched, whatever the box holds now.
		loadData(contents == null ? 0 : contents.size(), Public.DEFAULT_PAGESIZE, keywords);
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(Public.getTimeNow());
	}

	/**
	 * The keywords parameter shadows the field, so the argument is what gets sent. start is an
	 * item offset; a value above 0 only comes from onLoadMore after contents was set, so addAll
	 * never meets null.
	 */
	private void loadData(final int start, final int limit, String keywords) {

		mExpertApi.articleSearch(start, limit, keywords, new retrofit.Callback<InfoListModel>() {
			@Override public void success(InfoListModel infoListModel, Response response) {
				dismissDialog(4);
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
					Toast.makeText(SearchActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
				}
				onLoad();
				//如果获取的数据小于limit
				if (total >= Public.DEFAULT_PAGESIZE && total != 0) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}

				// Needed after a first page, since contents then refers to a new list the adapter
				// has not yet seen.
				adapter.setContents(contents);
				adapter.notifyDataSetChanged();
				Log.i(TAG, contents.toString());
			}

			@Override public void failure(RetrofitError error) {
				dismissDialog(4);
				onLoad();
				// On failure the rows from the previous search stay visible beneath the error
				// toast.
				Toast.makeText(SearchActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
				Log.e(TAG, error.toString());
			}
		});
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
			return datas.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// New rows are inflated and their child views looked up once, then cached in the tag
			// for reuse by recycled rows.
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
