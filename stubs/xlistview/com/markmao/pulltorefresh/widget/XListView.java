/*
 * Replacement for the XListView widget, which no registry serves: a ListView with a refresh
 * header and a load-more footer, written from the app's calls. The header and footer are list
 * header and footer rows, so the adapter's positions and ids of the data rows do not shift.
 */
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int PULL_DISTANCE_DP = 60;

    private final TextView headerText;
    private final TextView footerText;
    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private String refreshTime = "";
    private float downY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerText = addRow(true);
        footerText = addRow(false);
        super.setOnScrollListener(this);
        updateHeader(false);
        updateFooter();
    }

    /** A row that can be hidden: its text sits in a container that shrinks to nothing when it is gone. */
    private TextView addRow(final boolean header) {
        LinearLayout container = new LinearLayout(getContext());
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (header) {
                    startRefresh();
                } else {
                    startLoadMore();
                }
            }
        });
        container.addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (header) {
            addHeaderView(container, null, false);
        } else {
            addFooterView(container, null, false);
        }
        return text;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        updateHeader(false);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
        updateHeader(false);
    }

    public void stopRefresh() {
        refreshing = false;
        updateHeader(false);
    }

    public void stopLoadMore() {
        loading = false;
        updateFooter();
    }

    private void startRefresh() {
        if (pullRefreshEnable && !refreshing) {
            refreshing = true;
            updateHeader(false);
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loading) {
            loading = true;
            updateFooter();
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    private void updateHeader(boolean pulled) {
        headerText.setVisibility(pullRefreshEnable ? VISIBLE : GONE);
        String state = refreshing ? "正在刷新..." : pulled ? "松开刷新" : "下拉刷新";
        headerText.setText(state + "\n最近更新: " + refreshTime);
    }

    private void updateFooter() {
        footerText.setVisibility(pullLoadEnable ? VISIBLE : GONE);
        footerText.setText(loading ? "正在加载..." : "查看更多");
    }

    /**
     * Pulling down while the first row is at the top refreshes once the finger lifts. The gesture
     * is followed here, before any row (such as the tappable header) takes the touch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float threshold = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getRawY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    updateHeader(ev.getRawY() - downY > threshold);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && ev.getRawY() - downY > threshold) {
                    startRefresh();
                } else {
                    updateHeader(false);
                }
                downY = -1;
                break;
            default:
                downY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** With auto-load, a scroll that comes to rest with the last row in sight loads more. */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (autoLoadEnable && scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
