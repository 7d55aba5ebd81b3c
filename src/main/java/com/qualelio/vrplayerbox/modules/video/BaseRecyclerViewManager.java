/*
 * Base helper that wires a RecyclerView to a BaseQuickAdapter supplied by a subclass and exposes
 * simple list operations on it. Each constructor looks up the RecyclerView from an activity,
 * fragment, view or explicit id and stores a context. It then calls initAdapter, applies a load
 * animation, installs the layout manager from createLayoutManager and sets the adapter. Later
 * calls such as addList, additem and the load-more methods all go through that one adapter.
 */
package com.qualelio.vrplayerbox.modules.video;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.qualelio.vrplayerbox.R;
import com.qualelio.vrplayerbox.modules.video.adapter.SpacesItemDecoration;
import com.qualelio.vrplayerbox.utils.DensityUtil;
import com.qualelio.vrplayerbox.utils.LogUtils;

import java.util.List;

public abstract class BaseRecyclerViewManager<T,K extends BaseViewHolder>extends RecyclerView.OnScrollListener{
    protected Context context;
    RecyclerView recyclerView;
    BaseQuickAdapter<T, K> adapter;

    /**
     * Only this constructor uses the slide-in-from-bottom animation and adds 5dp item spacing; the
     * other three use the alpha fade-in and no decoration.
     */
    public BaseRecyclerViewManager(Activity activity) {
        recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerview);
        this.context = activity;
        // initAdapter and createLayoutManager run while the base constructor is still executing,
        // so subclass overrides cannot rely on the subclass's own field initializers, which have
        // not run yet. The adapter must also be assigned before setLoadAnimation, which uses it.
        adapter = initAdapter();
        setLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.addItemDecoration(new SpacesItemDecoration(DensityUtil.dip2px(context, 5)));
        recyclerView.setAdapter(adapter);
    }
    public BaseRecyclerViewManager(Fragment fragment) {
        // Needs the fragment's view to exist already, so this constructor only works once
        // onCreateView has returned.
        recyclerView = (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
        this.context = fragment.getContext();
        adapter = initAdapter();
        setLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    public BaseRecyclerViewManager(Activity activity,int viewId) {
        recyclerView = (RecyclerView) activity.findViewById(viewId);
        this.context = activity;
        adapter = initAdapter();
        setLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
    }
    public BaseRecyclerViewManager(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        this.context = view.getContext();
        adapter = initAdapter();
        setLoadAnimation(BaseQuickAdapter.ALPHAIN);
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    abstract public BaseQuickAdapter<T,K> initAdapter();
    protected void setLoadAnimation(int mode){
        adapter.openLoadAnimation(mode);
    }

    protected RecyclerView.LayoutManager createLayoutManager(){
        return new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
    }
    public void addList(List<T>list){
        adapter.addData(list);
    }
    public void additem(T item){
        adapter.add(adapter.getItemCount(),item);
    }

    public void setOnItemClick(BaseQuickAdapter.OnItemClickListener listener){
        adapter.setOnItemClickListener(listener);
    }

    public BaseQuickAdapter getAdapter() {
        return adapter;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLoadMoreEnable(boolean enable){
        adapter.setEnableLoadMore(enable);
    }
    public void loadMoreComplete(){
        adapter.loadMoreComplete();
    }

    /**
     * These callbacks only log, and they run only if an instance is registered as a scroll
     * listener, which the constructors do not do.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        LogUtils.i("recyclerView", "onScrollStateChanged");
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LogUtils.i("recyclerView", "onScrolled");
    }
}
