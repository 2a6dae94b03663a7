/*
 * Shows the signed-in user's own help requests in a pull-to-refresh list that is paged from the
 * server. onCreate reads the user id, then initView wires up the list, its adapter and item
 * clicks, and fires the first request. Refresh and load-more both go through loadData. Its
 * callback replaces or extends the shared contents list, hands it to MyListAdapter and stops the
 * list's loading indicators. Tapping a row opens the detail screen for that item's id.
 */
package com.jalrerex.zdxd.activity.mine;

import android.content.Context;
import android.os.Bundle;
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
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.QuestionItemModel;
import com.jalrerex.zdxd.models.QuestionModel;
import com.jalrerex.zdxd.utils.ImageLoaderUtils;
import com.markmao.pulltorefresh.widget.XListView;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * FileName: MyQuestionActivity<br>
 * Description: 我的求助<br>
 */
public class MyQuestionActivity extends BaseActivity implements XListView.IXListViewListener {

    private static final String TAG = "MyQuestionActivity";

    private MyListAdapter adapter;
    /**
     * Pages received so far, in order. After each successful reply the adapter holds this same
     * list object, so its size is also the offset for the next page. It is null until the first
     * reply.
     */
    private List<QuestionItemModel> contents;
    private XListView listView;
    /**
     * Read once in onCreate, so UserManager must already hold the user's info when this screen
     * opens.
     */
    private int userId;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_question);
        userId = UserManager.getInstance().getUserInfo().getId();
        initView();
    }

    private void initView () {
        setTitle("我的求助");
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarRight.setVisibility(View.INVISIBLE);
        listView = (XListView) findViewById(R.id.list_view);
        listView.setPullRefreshEnable(true);// 设置可以刷新
        listView.setPullLoadEnable(true);// 上拉进行加载更多
        listView.setAutoLoadEnable(true);// 滑动到壁了自动刷新，
        listView.setXListViewListener(this);
        listView.setRefreshTime(Public.getTimeNow());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the model's id rather than the row position, so the detail
                // screen receives that id cast to int.
                PlayManager.playHelpDetail(MyQuestionActivity.this, (int) parent.getAdapter().getItemId(position));
            }
        });
        adapter = new MyListAdapter(this);

        listView.setAdapter(adapter);
        // Progress dialog 0 stays up until either callback of loadData dismisses it.
        showDialog(0);
        // The user id is sent as a string in the third argument of the list request.
        loadData(0, Public.DEFAULT_PAGESIZE, userId+ "");
    }

    @Override
    public void onRefresh () {
        loadData(0, Public.DEFAULT_PAGESIZE, userId + "");
    }

    @Override
    public void onLoadMore () {
        // The offset equals the number of items already loaded. After two full pages it is twice
        // the page size, so the server is asked for the third page. Before any reply it falls back
        // to 0.
        loadData(contents == null ? 0 : contents.size(), Public.DEFAULT_PAGESIZE, userId + "");
    }

    private void onLoad () {
        // Both indicators are stopped because the same callback ends a refresh and a load-more
        // alike.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(Public.getTimeNow());
    }

    /**
     * Fetches limit items starting at start. A start of 0 means a fresh first page, and any larger
     * value means a page to append.
     */
    private void loadData (final int start, final int limit, String keywords) {

        Log.e(TAG, keywords);
        mExpertApi.getMyQuestionList(start, limit, keywords, new retrofit.Callback<QuestionModel>() {
            @Override
            public void success (QuestionModel questionModel, Response response) {
                dismissDialog(0);
                if (questionModel != null) {
                    List<QuestionItemModel> list = questionModel.getResults();
                    int size = list.size();
                    // A later page is added to the existing list. A first page replaces it, which
                    // drops the earlier pages on refresh.
                    if (start > 0) {
                        contents.addAll(list);
                    } else {
                        contents = list;
                    }

                    if (contents.size() < 1) {
                        Toast.makeText(MyQuestionActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                    // Passing the list again keeps the adapter pointed at the replacement list
                    // after a refresh.
                    adapter.setContents(contents);
                    adapter.notifyDataSetChanged();
                    onLoad();
                    Log.i(TAG, contents.toString());
                    // A reply shorter than one page means the server has no more rows, so
                    // load-more is turned off. A full page turns it back on, for example after a
                    // refresh.
                    if (size < Public.DEFAULT_PAGESIZE || size == 0) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                }
            }

            @Override
            public void failure (RetrofitError error) {
                // On failure the list keeps what it had; only the dialog and the indicators are
                // cleared.
                dismissDialog(0);
                onLoad();
                Log.e(TAG, error.toString());
            }
        });
    }

    /**
     * Binds each QuestionItemModel to a row of the item_home_classify_content layout.
     */
    public class MyListAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        private List<QuestionItemModel> contents;

        public MyListAdapter (Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setContents (List<QuestionItemModel> contents) {
            this.contents = contents;
        }

        @Override
        public int getCount () {
            // Reports zero rows until setContents has been called with a list.
            return contents == null ? 0 : contents.size();
        }

        @Override
        public Object getItem (int position) {
            return contents.get(position);
        }

        @Override
        public long getItemId (int position) {
            return contents.get(position).getId();
        }

        @Override
        public View getView (int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated, with its child views cached in a ViewHolder tag, only when no
            // recycled row is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_classify_content, null);
                holder = new ViewHolder();
                holder.cover_image = (ImageView) convertView.findViewById(R.id.cover_image);
                holder.title_text = (TextView) convertView.findViewById(R.id.title_text);
                holder.comment_count_text = (TextView) convertView.findViewById(R.id.comment_count_text);
                holder.view_count_text = (TextView) convertView.findViewById(R.id.view_count_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            QuestionItemModel content = contents.get(position);
            // Visibility is set in both branches because a recycled row may still carry the state
            // of a different item.
            if (TextUtils.isEmpty(content.getCover())) {
                holder.cover_image.setVisibility(View.GONE);
            } else {
                holder.cover_image.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImage(content.getCover(), holder.cover_image);
            }
            holder.title_text.setText(content.getName().trim());
            // The counts are turned into strings because TextView.setText with an int would treat
            // the number as a resource id.
            holder.comment_count_text.setText(content.getCommentCount()+"");
            holder.view_count_text.setText(content.getViewCount()+"");
            return convertView;
        }
    }

    /**
     * Cached child views of one list row, stored as that row's tag.
     */
    class ViewHolder {
        ImageView cover_image;// 求助封面
        TextView title_text;// 求助名称
        TextView comment_count_text;// 回复次数
        TextView view_count_text;// 查看次数
    }
}
