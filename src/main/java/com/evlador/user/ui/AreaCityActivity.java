/*
 * A four-level picker for province, city, district and street, with a row of hot-city tags as a
 * shortcut. nowPos holds the level on screen, and switchData asks getSelectAgents for the children
 * of the item picked at the level above. Each non-empty reply is cached per level and shown in the
 * list, and the tab for that level is revealed. Picking a city, a hot tag, or a level whose
 * children come back empty ends in getLocation. getLocation stores the coordinates and names in
 * shared preferences, posts the city name on EventBus under "location" and closes the screen.
 */
package com.evlador.user.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obdavex.library.util.KSharedPUtil;
import com.evlador.user.R;
import com.evlador.user.adapter.AreaCityAdapter;
import com.evlador.user.base.BaseActivity;
import com.evlador.user.http.RxRequestApi;
import com.evlador.user.http.util.ProgressSubscriber;
import com.evlador.user.model.AreaCityEntity;
import com.evlador.user.model.BaseModel;
import com.evlador.user.model.HotAreaCityEntity;
import com.evlador.user.model.LocationEntity;
import com.evlador.user.view.FlowLayout.FlowLayout;
import com.evlador.user.view.FlowLayout.TagAdapter;
import com.evlador.user.view.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class AreaCityActivity extends BaseActivity {
    private ImageView area_back_iv;
    private LinearLayout province_ll, city_ll, area_ll, street_ll;
    private TextView province_tv, city_tv, area_tv, street_tv;
    private RecyclerView area_city_rv;
    //0省，1市，2区，3街道
    private int nowPos = 0;
    private int prePos = 0;
    private AreaCityAdapter areaCityAdapter;
    /**
     * The item picked at each level; provinceData and cityData may also be built from a hot tag
     * rather than taken from the list.
     */
    private AreaCityEntity provinceData, cityData, areaData, streetData;
    /**
     * Cached child lists per level, refilled by setDataAddress and shown again by the tab clicks
     * without a new request.
     */
    private List<AreaCityEntity> provinceList, cityList, areaList, streetList;
    private TagFlowLayout mFlowLayout;
    private TagAdapter<HotAreaCityEntity> tagAdapter;
    private List<HotAreaCityEntity> tagList;
    /**
     * The last hot tag tapped; restoreHotTag compares later list picks against it.
     */
    private HotAreaCityEntity hotAreaCityEntity;
    /**
     * Set by hotArea and cleared after the next non-empty getSelectAgents reply, so only that
     * reply keeps the tab labels unchanged.
     */
    private boolean hotClick;
    private int selectPostion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_city_layout);
        // The lists are created before initView wires the tabs, so tapping a tab before any reply
        // shows an empty list rather than passing null.
        provinceList = new ArrayList<>();
        cityList = new ArrayList<>();
        areaList = new ArrayList<>();
        streetList = new ArrayList<>();
        initView();
        initData();
    }

    private void initData() {
        // The hot tags and the root province list are requested one after the other, with no fixed
        // order between the two replies.
        getHotAreaCity();
        switchData();
    }

    /**
     * Maps the current level to its parent id: level 0 uses "0" as the root, and levels 1–3 need
     * provinceData, cityData or areaData already set. Any other nowPos sends no request.
     */
    private void switchData() {
        switch (nowPos) {

            case 0:
                getSelectAgents("0");
                break;
            case 1:
                getSelectAgents(provinceData.getId());
                break;
            case 2:
                getSelectAgents(cityData.getId());
                break;
            case 3:
                getSelectAgents(areaData.getId());
                break;
        }
    }

    private void getHotAreaCity() {
        RxRequestApi.getInstance().getHotAreaCity().subscribe(new ProgressSubscriber<BaseModel<List<HotAreaCityEntity>>>(AreaCityActivity.this, false) {
            @Override
            public void onNext(BaseModel<List<HotAreaCityEntity>> listBaseModel) {
                // tagList is replaced by the reply, and tag clicks index into this list, so the
                // adapter is rebuilt over the same list here.
                tagList = listBaseModel.getData();
                tagAdapter = new TagAdapter<HotAreaCityEntity>(tagList) {
                    @Override
                    public View getView(FlowLayout parent, int position, HotAreaCityEntity tagEntity) {
                        // Inflated with attachToRoot false, because the flow layout adds the
                        // returned view itself.
                        TextView tv = (TextView) LayoutInflater.from(AreaCityActivity.this).inflate(R.layout.tv,
                                mFlowLayout, false);
                        tv.setText(tagEntity.getName());
                        return tv;
                    }

                };
                mFlowLayout.setAdapter(tagAdapter);

            }
        });
    }

    private void initView() {
        tagList = new ArrayList<>();
        area_back_iv = findViewById(R.id.area_back_iv);
        province_ll = findViewById(R.id.province_ll);
        city_ll = findViewById(R.id.city_ll);
        area_ll = findViewById(R.id.area_ll);
        street_ll = findViewById(R.id.street_ll);
        province_tv = findViewById(R.id.province_tv);
        city_tv = findViewById(R.id.city_tv);
        area_tv = findViewById(R.id.area_tv);
        street_tv = findViewById(R.id.street_tv);
        area_city_rv = findViewById(R.id.area_city_rv);
        mFlowLayout = findViewById(R.id.flowlayout);
        // Only one hot tag can be selected at a time.
        mFlowLayout.setMaxSelectCount(1);
        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // The tapped tag's view is set non-clickable and every other tag view clickable
                // again.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (position == i) {
                        parent.getChildAt(i).setClickable(false);
                    } else {
                        parent.getChildAt(i).setClickable(true);
                    }
                }
                selectPostion = position;
                hotAreaCityEntity = tagList.get(position);
                // A province and a city entity are built from the tag's fields, so later code that
                // reads provinceData and cityData treats them like list picks.
                AreaCityEntity hotProvince = new AreaCityEntity();
                hotProvince.setId(hotAreaCityEntity.getProvince_id());
                hotProvince.setName(hotAreaCityEntity.getProvince_name());
                provinceData = hotProvince;
                AreaCityEntity hotCity = new AreaCityEntity();
                hotCity.setId(hotAreaCityEntity.getId());
                hotCity.setName(hotAreaCityEntity.getName());
                cityData = hotCity;
                hotArea();
                return true;
            }
        });
        area_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMine();
            }
        });
        // The tab clicks only switch nowPos and show that level's cached list; they send no
        // request.
        province_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowPos = 0;
                reLoadData(provinceList);
            }
        });
        city_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowPos = 1;
                reLoadData(cityList);
            }
        });
        area_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowPos = 2;
                reLoadData(areaList);
            }
        });
        street_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nowPos = 3;
                reLoadData(streetList);
            }
        });
        area_city_rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        areaCityAdapter = new AreaCityAdapter();
        area_city_rv.setAdapter(areaCityAdapter);
        areaCityAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // What a pick does depends on the level shown when it is tapped.
                switch (nowPos) {
                    case 0:
                        // A province pick moves to level 1 and fetches that province's cities.
                        provinceData = (AreaCityEntity) adapter.getItem(position);
                        restoreHotTag();
                        nowPos = 1;
                        switchData();
                        province_tv.setText(provinceData.getName());
                        break;
                    case 1:
                        // A city pick ends the flow: the city id becomes area_id, and province
                        // plus city name is geocoded. For example, "X" and "Y" give the address
                        // "XY", and getLocation's reply closes the screen.
                        cityData = (AreaCityEntity) adapter.getItem(position);
                        restoreHotTag();
                        city_tv.setText(cityData.getName());
                        String address = provinceData.getName() + cityData.getName();
                        KSharedPUtil.write(AreaCityActivity.this, "location_info", "area_id", cityData.getId());
                        getLocation(address);
                        break;
                    case 2:
                        // A district pick moves to level 3 and fetches its streets.
                        areaData = (AreaCityEntity) adapter.getItem(position);
                        nowPos = 3;
                        switchData();
                        area_tv.setText(areaData.getName());
                        break;
                    case 3:
                        // A street pick only updates the street label.
                        streetData = (AreaCityEntity) adapter.getItem(position);
                        street_tv.setText(streetData.getName());
                        break;
                }
            }
        });
    }

    /**
     * Returns at once when no hot tag was ever tapped. It calls onChanged on the flow layout when
     * the current province, or else the current city, no longer matches the tapped tag. It needs
     * provinceData set, and cityData as well when the province ids match.
     */
    private void restoreHotTag() {
        if (hotAreaCityEntity == null)
            return;
        if (!provinceData.getId().equals(hotAreaCityEntity.getProvince_id())) {
            mFlowLayout.onChanged();
        } else if (hotAreaCityEntity != null && !cityData.getId().equals(hotAreaCityEntity.getId())) {
            mFlowLayout.onChanged();
        }
    }

    /**
     * Shows an already fetched list as is, with no request.
     */
    private void reLoadData(List<AreaCityEntity> areaCityEntityList) {
        areaCityAdapter.setNewData(areaCityEntityList);
    }

    private void hotArea() {
        // Puts the screen in the city-level state and loads the hot province's cities into the
        // list. hotClick keeps that reply from resetting the tab labels to "请选择".
        nowPos = 1;
        hotClick = true;
        switchData();
        String address = hotAreaCityEntity.getProvince_name() + hotAreaCityEntity.getName();
        // The tag's own id is stored as area_id under the same key a city pick from the list
        // writes.
        KSharedPUtil.write(AreaCityActivity.this, "location_info", "area_id", hotAreaCityEntity.getId());
        getLocation(address);
    }

    /**
     * Requests the children of pid. A non-empty reply is cached and shown for the current level,
     * and that tab is revealed while deeper tabs are hidden. An empty reply means the current
     * level has no children, so nowPos steps back one level.
     */
    private void getSelectAgents(String pid) {
        RxRequestApi.getInstance().getSelectAgents(pid, "pid").subscribe(new ProgressSubscriber<BaseModel<List<AreaCityEntity>>>(AreaCityActivity.this, false) {
            @Override
            public void onNext(BaseModel<List<AreaCityEntity>> listBaseModel) {
                // A null list and an empty list are both treated as "no children".
                if (listBaseModel.getData() != null && listBaseModel.getData().size() > 0) {
                    setDataAddress(listBaseModel.getData());
                    if (nowPos == 1) {
                        city_ll.setVisibility(View.VISIBLE);
                        if (!hotClick) {
                            city_tv.setText("请选择");
                        }
                        area_ll.setVisibility(View.INVISIBLE);
                        street_ll.setVisibility(View.INVISIBLE);
                    } else if (nowPos == 2) {
                        area_ll.setVisibility(View.VISIBLE);
                        if (!hotClick) {
                            area_tv.setText("请选择");
                        }
                        street_ll.setVisibility(View.INVISIBLE);
                    } else if (nowPos == 3) {
                        street_ll.setVisibility(View.VISIBLE);
                        if (!hotClick) {
                            street_tv.setText("请选择");
                        }
                    }
                    if (hotClick)
                        hotClick = false;
                } else {
                    // With no cities, the screen returns to the province level and nothing is
                    // geocoded, because no city exists.
                    if (nowPos == 1) {
                        nowPos = 0;
                        city_ll.setVisibility(View.INVISIBLE);
                        city_tv.setText("请选择");
                    } else if (nowPos == 2) {
                        // With no districts, the city is the deepest level, so it is geocoded and
                        // stored just as a city pick would be.
                        nowPos = 1;
                        area_ll.setVisibility(View.INVISIBLE);
                        area_tv.setText("请选择");

                        String address = provinceData.getName() + cityData.getName();
                        KSharedPUtil.write(AreaCityActivity.this, "location_info", "area_id", cityData.getId());
                        getLocation(address);
                    } else if (nowPos == 3) {
                        // With no streets, the district is the deepest level: the address joins
                        // three names and the district id becomes area_id.
                        nowPos = 2;
                        street_ll.setVisibility(View.INVISIBLE);
                        street_tv.setText("请选择");

                        String address = provinceData.getName() + cityData.getName() + areaData.getName();
                        KSharedPUtil.write(AreaCityActivity.this, "location_info", "area_id", areaData.getId());
                        getLocation(address);
                    }

                }

            }

        });
    }

    /**
     * Runs only on a successful reply. It writes longitude and latitude under "location_info", and
     * the city name (or "" when cityData is null) and the province name under "tagName_info". It
     * then posts that city name with the tag "location" and finishes the screen.
     */
    private void getLocation(String address) {
        RxRequestApi.getInstance().getLocation(address).subscribe(new ProgressSubscriber<BaseModel<LocationEntity>>(AreaCityActivity.this, false) {
            @Override
            public void onNext(BaseModel<LocationEntity> locationEntityBaseModel) {
                KSharedPUtil.write(AreaCityActivity.this, "location_info", "longitude", locationEntityBaseModel.getData().getLng());
                KSharedPUtil.write(AreaCityActivity.this, "location_info", "latitude", locationEntityBaseModel.getData().getLat());
                String tagName = "";
                if (cityData != null) {
                    tagName = cityData.getName();
                }
                KSharedPUtil.write(AreaCityActivity.this, "tagName_info", "tagName", tagName);
                KSharedPUtil.write(AreaCityActivity.this, "tagName_info", "province", provinceData.getName());
                EventBus.getDefault().post(tagName, "location");
                finishMine();
            }
        });
    }

    /**
     * Caches the list in the slot for the current level and shows it. Any nowPos outside 0–3 is
     * ignored.
     */
    private void setDataAddress(List<AreaCityEntity> areaCityEntities) {
        switch (nowPos) {
            case 0:
                provinceList = areaCityEntities;
                areaCityAdapter.setNewData(areaCityEntities);
                break;
            case 1:
                cityList = areaCityEntities;
                areaCityAdapter.setNewData(areaCityEntities);
                break;
            case 2:
                areaList = areaCityEntities;
                areaCityAdapter.setNewData(areaCityEntities);
                break;
            case 3:
                streetList = areaCityEntities;
                areaCityAdapter.setNewData(areaCityEntities);
                break;
        }
    }
}
