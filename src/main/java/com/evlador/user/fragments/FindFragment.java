/*
 * Builds a discovery screen with three lists: a horizontal row of hot lease batteries, a vertical
 * list of service shops and a vertical list of articles. initView sets up the views and adapters
 * and registers the fragment with EventBus. The first lazy load fetches batteries and articles,
 * while shops are fetched only when a location event arrives. Each fetch keeps a fixed number of
 * leading items. Article likes are toggled through the server, and the affected row is patched in
 * place rather than reloaded.
 */
package com.evlador.user.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obdavex.library.util.KSharedPUtil;
import com.evlador.user.R;
import com.evlador.user.adapter.FindHotLeaseAdapter;
import com.evlador.user.adapter.GoodReadAdapter;
import com.evlador.user.adapter.GoodServiceShopAdapter;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.ArticeEntity;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.GoodServiceShopEntity;
import com.evlador.user.model.HotLeaseBatteryEntity;
import com.evlador.user.model.UserInfoEntity;
import com.evlador.user.toast.ToastUtils;
import com.evlador.user.ui.ArticeListActivity;
import com.evlador.user.ui.ArticleDetailActivity;
import com.evlador.user.utils.IntentHelper;
import com.evlador.user.weex.model.WeexPageParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class FindFragment extends LazyFragment {

    private TextView find_hot_more_lease_tv;
    private RecyclerView find_hot_lease_rv;
    private TextView find_good_shop_more_tv;
    private TextView find_good_shop_tv;
    private RecyclerView near_shop_rv;
    private TextView find_read_more_tv;
    private TextView find_good_read_tv;
    private RecyclerView find_good_read_rv;
    private FindHotLeaseAdapter findHotLeaseAdapter;
    private GoodServiceShopAdapter goodServiceShopAdapter;
    private GoodReadAdapter goodReadAdapter;
    /**
     * Rebuilt on every battery click, so it carries only the latest navigation's parameters.
     */
    private WeexPageParams weexPageParams;
    /**
     * Starts from the saved location and is replaced only when a location event supplies both
     * coordinates as non-empty values.
     */
    private String longitude;
    private String latitude;
    /**
     * Empty until a location event reads it; getRead sends whatever value it holds at the time of
     * the call.
     */
    private String area_id ="";


    @Override
    protected int setContentView() {
        return R.layout.fragment_find_layout;
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Pairs with the unregister in onDestroy; the location subscribers below depend on it to
        // refresh the shop list.
        EventBus.getDefault().register(this);
        // Whatever was saved under location_info; getGoodShop sends these values as they are.
        longitude = KSharedPUtil.readString(mActivity, "location_info", "longitude");
        latitude = KSharedPUtil.readString(mActivity, "location_info", "latitude");
        find_hot_more_lease_tv = findViewById(R.id.find_hot_more_lease_tv);
        find_good_shop_more_tv = findViewById(R.id.find_good_shop_more_tv);
        find_read_more_tv = findViewById(R.id.find_read_more_tv);
        find_good_shop_tv = findViewById(R.id.find_good_shop_tv);
        find_good_read_tv = findViewById(R.id.find_good_read_tv);
        find_hot_lease_rv = findViewById(R.id.find_hot_lease_rv);
        near_shop_rv = findViewById(R.id.near_shop_rv);
        find_good_read_rv = findViewById(R.id.find_good_read_rv);
        find_hot_lease_rv.setNestedScrollingEnabled(false);
        near_shop_rv.setNestedScrollingEnabled(false);
        find_good_read_rv.setNestedScrollingEnabled(false);
        find_hot_lease_rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        findHotLeaseAdapter = new FindHotLeaseAdapter();
        find_hot_lease_rv.setAdapter(findHotLeaseAdapter);
        near_shop_rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        goodServiceShopAdapter = new GoodServiceShopAdapter();
        near_shop_rv.setAdapter(goodServiceShopAdapter);
        find_good_read_rv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        goodReadAdapter = new GoodReadAdapter();
        find_good_read_rv.setAdapter(goodReadAdapter);
        // Listeners are attached last because they need the adapters created above.
        initListener();
    }

    private void initListener() {
        find_read_more_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ArticeListActivity.class);
                startActivity(intent);
            }
        });
        // The "more" link opens the battery list page without a query, while an item click below
        // opens the same page with that battery's id.
        find_hot_more_lease_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weexPageParams = new WeexPageParams();
                weexPageParams.setName("merchantStock");
                weexPageParams.setTitle("租赁电池");
                weexPageParams.setBar("0");
                weexPageParams.setUrl("https://weex.vendor.example/app/batteryList/index.weex");
                IntentHelper.gotoWeexPage(mActivity, weexPageParams);
            }
        });
        findHotLeaseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                weexPageParams = new WeexPageParams();
                weexPageParams.setName("merchantStock");
                weexPageParams.setTitle("租赁电池");
                weexPageParams.setBar("0");
                weexPageParams.setUrl("https://weex.vendor.example/app/batteryList/index.weex");
                JSONObject query = new JSONObject();
                // Only the clicked entity's id goes into the query; the cast expects the adapter
                // to hold HotLeaseBatteryEntity items.
                query.put("id", ((HotLeaseBatteryEntity) adapter.getItem(i)).getId());
                weexPageParams.setQuery(query);
                IntentHelper.gotoWeexPage(mActivity, weexPageParams);
            }
        });
        find_good_shop_more_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoGoodShop(mActivity);
            }
        });
        find_good_read_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The section title and the "more" link of the shop section both lead to the same page.
        find_good_shop_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentHelper.gotoGoodShop(mActivity);
            }
        });
        goodReadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // is_star 0 means the article is not yet liked, so the click likes it; any other
                // value cancels the like.
                if(((ArticeEntity)adapter.getItem(position)).getIs_star() == 0){
                    like((ArticeEntity)adapter.getItem(position),position,"1");
                }else{
                    cancelLike((ArticeEntity)adapter.getItem(position),position,"1");
                }
            }
        });

        goodServiceShopAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The numeric shop id is turned into a string for the detail page.
                IntentHelper.gotoShopDetail(mActivity,(((GoodServiceShopEntity)adapter.getItem(position)).getId()+""));
            }
        });
        goodReadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
              int article_id =  ((ArticeEntity)adapter.getItem(position)).getId();
                Intent intent = new Intent(mActivity,ArticleDetailActivity.class);
                // The article id is passed as a string extra named article_id.
                intent.putExtra("article_id",article_id+"");
                startActivity(intent);
            }
        });
    }
    //取消点赞
    private void cancelLike(ArticeEntity articeEntity, int pos,String star) {
        // Counts are adjusted locally from the entity captured at click time, not re-read from the
        // server; a star count of 12 becomes 11. pos is the row that was clicked, so it refers to
        // whatever row holds that index when the reply arrives.
        RxRequestApi.getInstance().cancelLike(articeEntity.getId()+"",star)
                .subscribe(new ProgressSubscriber<BaseModel<String>>(mActivity, false) {
                    @Override
                    public void onNext(BaseModel<String> baseModel) {
                        ToastUtils.showToast(mActivity, "点赞取消");
                        goodReadAdapter.getData().get(pos).setStar(articeEntity.getStar()-1);
                        goodReadAdapter.getData().get(pos).setIs_star(0);
                        // notifyItemChanged with a payload refreshes only that row, which lets the
                        // adapter apply a partial update instead of rebinding the whole list.
                        goodReadAdapter.notifyItemChanged(pos,1);
                    }
                });
    }

    //点赞
    private void like(ArticeEntity articeEntity, int pos,String star) {
        RxRequestApi.getInstance().like(articeEntity.getId()+"",star)
                .subscribe(new ProgressSubscriber<BaseModel<String>>(mActivity, false) {
                    @Override
                    public void onNext(BaseModel<String> baseModel) {
                        ToastUtils.showToast(mActivity, "点赞成功");
                        // Mirrors cancelLike: a star count of 12 becomes 13, and is_star flips to
                        // 1.
                        goodReadAdapter.getData().get(pos).setStar(articeEntity.getStar()+1);
                        goodReadAdapter.getData().get(pos).setIs_star(1);
                        goodReadAdapter.notifyItemChanged(pos,1);
                    }
                });
    }

    /**
     * Shops are left out here; getGoodShop runs only from a location event that has supplied both
     * coordinates.
     */
    private void initData() {
        getHotLease();
        getRead();
    }

    //获取文章信息
    private void getRead() {
        UserInfoEntity user = UserInfoEntity.getInstance().read();
        // Anonymous users, and users without a token, are sent as id "0".
        String user_id = "0";
        if(user!=null && user.getToken()!=null ){
            user_id = user.getId();
        }
        RxRequestApi.getInstance().getArtices(area_id,user_id,1)
                .subscribe(new ProgressSubscriber<BaseModel<List<ArticeEntity>>>(mActivity, false) {
                    @Override
                    public void onNext(BaseModel<List<ArticeEntity>> listBaseModel) {
                        // At most three articles are shown: 7 results display items 0 to 2, and 2
                        // results display both.
                        if (listBaseModel.getData().size() > 3) {
                            goodReadAdapter.setNewData(listBaseModel.getData().subList(0, 3));
                        } else {
                            goodReadAdapter.setNewData(listBaseModel.getData());
                        }

                    }
                });
    }

    //获取发现商家
    private void getGoodShop() {
        Map<String, String> map = new HashMap<>();
        // The coordinates come from the fields, so they are either the last pair accepted by a
        // location event or the saved values read in initView.
        map.put("longitude",longitude);
        map.put("latitude",latitude);
        map.put("type", "2");
        map.put("sort", "0");
        RxRequestApi.getInstance().getGoodServiceShop(map)
                .subscribe(new ProgressSubscriber<BaseModel<List<GoodServiceShopEntity>>>(mActivity, false) {
                    @Override
                    public void onNext(BaseModel<List<GoodServiceShopEntity>> listBaseModel) {
                        // Up to five shops are kept; for example, 8 results show the first 5.
                        if (listBaseModel.getData().size() > 5) {
                            goodServiceShopAdapter.setNewData(listBaseModel.getData().subList(0, 5));
                        } else {
                            goodServiceShopAdapter.setNewData(listBaseModel.getData());
                        }
                    }
                });
    }

    //获取热租电池
    private void getHotLease() {
        RxRequestApi.getInstance().getHotLease()
                .subscribe(new ProgressSubscriber<BaseModel<List<HotLeaseBatteryEntity>>>(mActivity, false) {
                    @Override
                    public void onNext(BaseModel<List<HotLeaseBatteryEntity>> listBaseModel) {
                        // Like the article list, the battery row keeps at most three items.
                        if (listBaseModel.getData().size() > 3) {
                            findHotLeaseAdapter.setNewData(listBaseModel.getData().subList(0, 3));
                        } else {
                            findHotLeaseAdapter.setNewData(listBaseModel.getData());
                        }
                    }
                });
    }

    /**
     * 通知位置更改
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "location")
    private void getDataByLocation(String topName) {
        // Reads the location fresh from storage; the event string itself is ignored.
        String lon = KSharedPUtil.readString(mActivity, "location_info", "longitude");
        String lat = KSharedPUtil.readString(mActivity, "location_info", "latitude");
        // area_id is updated even when the coordinates are empty, which affects any later article
        // request but not the shop list.
        area_id = KSharedPUtil.readString(mActivity, "location_info", "area_id");
        if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
            latitude = lat;
            longitude = lon;
            getGoodShop();
        }
    }

    /**
     * Does the same as the "location" subscriber, for events posted under the "find_location" tag.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "find_location")
    private void getGoodServiceByLocation(String topName) {
        String lon = KSharedPUtil.readString(mActivity, "location_info", "longitude");
        String lat = KSharedPUtil.readString(mActivity, "location_info", "latitude");
        area_id = KSharedPUtil.readString(mActivity, "location_info", "area_id");
        if (!TextUtils.isEmpty(lon) && !TextUtils.isEmpty(lat)) {
            latitude = lat;
            longitude = lon;
            getGoodShop();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops location events from reaching a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }


}
