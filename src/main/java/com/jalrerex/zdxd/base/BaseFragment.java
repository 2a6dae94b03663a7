/*
 * Builds each fragment's view in code as a FrameLayout that stacks a content container, a centered
 * progress bar and a centered empty-text view. Subclasses put their page in with setContentView
 * and switch between loading and content with setContentShown. The container starts hidden, so the
 * progress bar shows until the first setContentShown(true). The three public helpers use fields
 * that are set in onCreateView, so they must be called after it has run.
 */
package com.jalrerex.zdxd.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrerex.zdxd.http.ExpertApi;
import com.jalrerex.zdxd.http.RetrofitUtils;

/**
 * 页面片段的基类:onCreateView 返回一个容器,内容由 setContentView 放入,
 * 加载时显示进度条,setContentShown(true) 后显示内容
 */
public class BaseFragment extends Fragment {

    protected ExpertApi mExpertApi;
    private FrameLayout contentContainer;
    private ProgressBar progressView;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new API proxy is made on each view creation, but every proxy shares the single HTTP
        // client held by RetrofitUtils.
        mExpertApi = RetrofitUtils.createApi(inflater.getContext(), ExpertApi.class);
        FrameLayout root = new FrameLayout(inflater.getContext());
        contentContainer = new FrameLayout(inflater.getContext());
        contentContainer.setVisibility(View.GONE);
        root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(inflater.getContext());
        root.addView(progressView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        emptyView = new TextView(inflater.getContext());
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public void setContentView(View view) {
        // Removing earlier children lets a subclass replace its page on a later call instead of
        // stacking views on top of each other.
        contentContainer.removeAllViews();
        contentContainer.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEmptyText(String text) {
        emptyView.setText(text);
    }

    public void setContentShown(boolean shown) {
        contentContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        progressView.setVisibility(shown ? View.GONE : View.VISIBLE);
    }
}
