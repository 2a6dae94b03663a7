/*
 * Lists the logged-in user's favourites. onResume asks FavoriteManager for the list every time the
 * page comes to the front, stores it in contents and hands the same list to the adapter. A row
 * shows the favourite's name, and tapping it opens the detail page with that favourite's content
 * id and content type.
 */
package com.jalrerex.zdxd.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrerex.zdxd.R;
import com.jalrerex.zdxd.base.BaseActivity;
import com.jalrerex.zdxd.manager.FavoriteManager;
import com.jalrerex.zdxd.manager.PlayManager;
import com.jalrerex.zdxd.manager.UserManager;
import com.jalrerex.zdxd.models.FavoriteInfo;
import com.jalrerex.zdxd.utils.Listener;

import java.util.List;

/**
 * FileName: MyFavoritesActivity<br>
 * Description: 我的收藏<br>
 */
public class MyFavoritesActivity extends BaseActivity {

    private MyListAdapter adapter;
    private List<FavoriteInfo> contents;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);
        setTitle("我的收藏");
        actionbarBack.setVisibility(View.VISIBLE);
        actionbarRight.setVisibility(View.INVISIBLE);

        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new MyListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This reads the activity's contents list, which is the same list the adapter
                // shows, so positions match the rows on screen.
                FavoriteInfo favorite = contents.get(position);
                // Passing the content type lets InfoDetailActivity decide whether to load an
                // article or a question.
                PlayManager.playDetail(MyFavoritesActivity.this, favorite.getContentId(), favorite.getContentType());
            }
        });
    }

    /**
     * 每次回到本页都重新加载,在详情页取消的收藏不再显示
     */
    @Override
    protected void onResume() {
        super.onResume();
        showDialog(0);
        // The list is fetched with the current user's id. Dialog 0 shows the default loading
        // message and is dismissed whatever the outcome.
        FavoriteManager.list(this, UserManager.getInstance().getUserInfo().getId(), new Listener<Boolean, List<FavoriteInfo>>() {
            @Override
            public void onCallBack(Boolean success, List<FavoriteInfo> reply) {
                dismissDialog(0);
                // On failure the previous list stays on screen unchanged.
                if (success) {
                    contents = reply;
                    if (contents.size() < 1) {
                        Toast.makeText(MyFavoritesActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                    adapter.setContents(contents);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private class MyListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<FavoriteInfo> datas;

        private MyListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setContents(List<FavoriteInfo> contents) {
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
            // The row id is the favourite's content id, not its position.
            return datas.get(position).getContentId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows use the platform's single-line layout and are reused when recycled; only the
            // text1 view is refilled with the favourite's name.
            if (convertView == null) {
                convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(datas.get(position).getName());
            return convertView;
        }
    }
}
