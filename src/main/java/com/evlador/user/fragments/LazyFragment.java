/*
 * Defers a subclass's data loading until its view exists and it is visible, and runs lazyLoad at
 * most once per view. Visibility comes either from setUserVisibleHint, used by pagers, or from
 * onHiddenChanged, used by show/hide transactions; both check the same two flags. onCreateView
 * inflates the layout, binds views, runs initView and then tries to load. onDestroyView clears the
 * flags, so a recreated view loads again.
 */
package com.evlador.user.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * 懒加载基类
 */
public abstract class LazyFragment extends Fragment {
    /**
     * 是否视图已经准备
     */
    private boolean mIsPrepared;
    /**
     * 是否初始化
     */
    private boolean mIsInited;

    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast expects the host context to be an Activity; subclasses use mActivity as their
        // Context.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(setContentView(), container, false);
        //对整个Fragment进行View注入，不要在initView中进行注入了
        ButterKnife.bind(this, mRootView);
        // Set before initView, but initView still finishes before any lazyLoad call below.
        mIsPrepared = true;
        initView(savedInstanceState);
        // A fragment already visible (not hidden) when its view is made loads now: no later hint
        // or show comes.
        if (!isHidden()) {
            isCanLazyLoad();
        }
        return mRootView;
    }

    /**
     * 判断是否可以进行数据的懒加载
     */
    public void isCanLazyLoad() {
        // A hint that arrives before the view exists finds mIsPrepared false, so loading waits for
        // onCreateView.
        if (getUserVisibleHint() && mIsPrepared && !mIsInited) {
            lazyLoad();
            // Set after lazyLoad, so further hints or shows do nothing until the view is
            // destroyed.
            mIsInited = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && mIsPrepared && !mIsInited) {
            lazyLoad();
            mIsInited = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isCanLazyLoad();
    }

    private View mRootView;

    /**
     * 获取contentView，用于子类使用
     *
     * @return rootView 根视图
     */
    protected View getContentView() {
        return mRootView;
    }

    /**
     * 初始化组件
     * 需要在到onCreateView中进行，该方法在懒加载前执行
     *
     * @param savedInstanceState 状态值
     */
    protected abstract void initView(Bundle savedInstanceState);


    /**
     * 设置要显示的页面
     *
     * @return layout的ID
     */
    protected abstract int setContentView();

    protected abstract void lazyLoad();

    protected <T extends View> T findViewById(int id) {
        // Unchecked cast to the caller's type, which works only after onCreateView has set
        // mRootView.
        return (T) getContentView().findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mIsPrepared = false;
        mIsInited = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
