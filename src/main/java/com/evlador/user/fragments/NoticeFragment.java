/*
 * Shows the user's notices in a pull-to-refresh RecyclerView, fetched page by page through
 * RxRequestApi.notifies and appended as the adapter asks for more. The page field is shared by the
 * refresh, load-more and response callbacks: refresh sets it to 1, load-more increments it before
 * each request, and an empty or failed later page rolls it back. The first non-empty page also
 * clears hasShowTop so handleData places the date header afresh. Tapping an unread notice calls
 * notice_read and, on success, updates the row, posts refreshLabel and updateMsg events and
 * navigates through ReceiverHelper.sliderType with the notice's params; read notices navigate at
 * once.
 */
package com.evlador.user.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evlador.user.R;
import com.evlador.user.adapter.NoticeAdapter;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.jpush.ReceiverHelper;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.NoticeBean;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.utils.CommonUtils;

import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 主界面通知页面
 */

public class NoticeFragment extends LazyFragment {

    private RecyclerView notice_rv;
    private SwipeRefreshLayout refresh_layout;

    private NoticeAdapter noticeAdapter;
    /**
     * Whether the date header has been placed; kept across load-more pages, cleared on
     * pull-to-refresh and again when a non-empty first page arrives.
     */
    private boolean hasShowTop = false;
    /**
     * Page sent with the next notifies request and checked again in its callbacks; 1 replaces the
     * list, higher values append.
     */
    private int page = 1; //当前页码

    @Override
    protected void initView(Bundle savedInstanceState) {
        //下拉刷新控件
        refresh_layout = findViewById(R.id.notice_refresh);
        refresh_layout.setColorSchemeColors(getResources().getColor(R.color.themeColor));
        notice_rv = findViewById(R.id.notice_rv);
        notice_rv.setLayoutManager(new LinearLayoutManager(mActivity,LinearLayoutManager.VERTICAL, false));
        noticeAdapter = new NoticeAdapter();
        notice_rv.setAdapter(noticeAdapter);
        //下拉刷新
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before getNotices so the response is handled as a first page and replaces
                // the list.
                page = 1;
                hasShowTop = false; //只显示一次顶部展示日期
                getNotices();
                //刷新顶部标签数
                EventBus.getDefault().post("刷新顶部标签数", "refreshLabel");
            }
        });
        //加载更多
        noticeAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before requesting; an empty or failed response rolls it back, e.g. a
                // failed page 3 returns page to 2, so a retry asks for 3 again.
                page++;
                getNotices();
            }
        },notice_rv);

        //item点击
        noticeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                final NoticeBean noticeBean = (NoticeBean) adapter.getItem(position);
                //未读状态,请求接口
                if (noticeBean.getStatus() == 0){
                    // Status 0 counts as unread; navigation happens only after notice_read
                    // succeeds, so a failed request leaves the row unread and stays put.
                    ReadedNotice(position,noticeBean);
                }else {
                    ReceiverHelper.sliderType(mActivity,noticeBean.getParams());
                }
            }
        });
        // Loads page 1 when the view is built.
        getNotices();
    }

    //重写父类的setContentView()
    @Override
    protected int setContentView() {
        return R.layout.fragment_notice;
    }

    //重写父类懒加载方法
    @Override
    protected void lazyLoad() {
        // page is not reset here, so this requests whatever page was last asked for, and the
        // response is handled as that page: replacing the list for 1, appending for higher values.
        getNotices();
    }

    /**
     * Inflates a fresh empty-state view with no parent and sets the given image resource and text
     * on it.
     */
    protected View setEmptyView(int res, String desp){
        View view = LayoutInflater.from(mActivity).inflate(R.layout.empty_view_layout,null);
        ImageView img = view.findViewById(R.id.empty_iv);
        img.setImageResource(res);
        TextView tv = view.findViewById(R.id.empty_tv);
        tv.setText(desp);
        return view;
    }


    //获取通知列表
    private void getNotices() {
        RxRequestApi.getInstance().notifies(page).subscribe(new ProgressSubscriber<BaseModel<List<NoticeBean>>>(mActivity,false) {
            @Override
            public void onNext(BaseModel<List<NoticeBean>> listBaseModel) {
                // Stops the spinner on every successful response, whichever gesture started the
                // request.
                refresh_layout.setRefreshing(false);
                // A null data list and an empty one both take the no-data branch.
                if (listBaseModel.getData()!=null && listBaseModel.getData().size() > 0){
                    //第一页
                    if (page == 1){
                        // Each first page places the date header afresh.
                        hasShowTop = false;
                        //使用adapter更新数据
                        noticeAdapter.setNewData(handleData(listBaseModel.getData()));
                        noticeAdapter.disableLoadMoreIfNotFullPage(notice_rv);  //设置不满一页就不显示加载更多view
                    }else {//除了第一页之外
                        // Ends the footer's loading state before the new rows are appended.
                        noticeAdapter.loadMoreComplete();
                        noticeAdapter.addData(handleData(listBaseModel.getData()));
                    }
                }else { //返回的数据是空的
                    if (page == 1){ //第一页
                        // Clearing the rows lets the empty view set next replace them.
                        noticeAdapter.setNewData(null);
                        //设置空视图
                        noticeAdapter.setEmptyView(setEmptyView(R.mipmap.ic_no_msg_null,"暂无通知哦~"));
                    }else { //加载更多请求
                        ToastUtils.showToast(mActivity,"没有更多数据了");
                        noticeAdapter.loadMoreEnd(true);  //数据全部加载完毕
                        // Rolls the page back so the next load-more retries it; e.g. an empty page
                        // 5 leaves page at 4.
                        if (page > 1) page--;
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refresh_layout.setRefreshing(false);
                // Same rollback on a failed request, and the footer offers a retry. A failed first
                // page leaves page at 1.
                if (page > 1) {
                    page--;
                    noticeAdapter.loadMoreFail();
                }
            }
        });
    }

    //通知已读的请求
    private void ReadedNotice(final int pos, final NoticeBean noticeBean) {
        RxRequestApi.getInstance().notice_read(noticeBean.getId()).
                subscribe(new ProgressSubscriber<BaseModel>(getActivity(), false) {
                    @Override
                    public void onNext(BaseModel baseModel) {
                        //刷新顶部标签数
                        EventBus.getDefault().post("刷新顶部标签数", "refreshLabel");
                        //刷新首页小红点
                        EventBus.getDefault().post("刷新首页小红点", "updateMsg");
                        //修改status属性
                        // Found by id: the list may have been reloaded while the request was out.
                        for (int i = 0; i < noticeAdapter.getData().size(); i++) {
                            // No break follows a match, so every entry carrying this id is set to
                            // status 1 and redrawn.
                            if (noticeBean.getId().equals(noticeAdapter.getItem(i).getId())) {
                                noticeAdapter.getItem(i).setStatus(1);
                                noticeAdapter.notifyItemChanged(i);
                            }
                        }
                        //跳转
                        ReceiverHelper.sliderType(mActivity,noticeBean.getParams());
                    }
                });
    }

    /**
     * Sets showTop true on at most one item: the first whose created_at passes isMonthBefore.
     * Items before it are set false and the loop stops there. hasShowTop persists across pages, so
     * once the header has been placed, every item in later pages is set false. Each first page
     * resets it. The list is changed in place and returned.
     */
    private List<NoticeBean> handleData(List<NoticeBean> notices) {
        for (int i = 0; i < notices.size(); i++) {
            if (CommonUtils.isMonthBefore(notices.get(i).getCreated_at())) {
                if (!hasShowTop) {
                    //第一个满足isMonthBefore的条目显示顶部
                    notices.get(i).setShowTop(true);
                    hasShowTop = true;
                    break;
                }
            }
            notices.get(i).setShowTop(false);
        }
        return notices;
    }

    //外部获取实例的方法
    public static NoticeFragment newInstance() {
        // Arguments are an empty Bundle; nothing is passed in.
        NoticeFragment fragment = new NoticeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
}
