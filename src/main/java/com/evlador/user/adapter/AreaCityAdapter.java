/*
 * Binds AreaCityEntity items to rows of the item_area_city layout through BaseQuickAdapter, which
 * holds the list and the holders; each row shows only the entity's name.
 */
package com.evlador.user.adapter;

import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evlador.user.R;
import com.evlador.user.model.AreaCityEntity;

public class AreaCityAdapter extends BaseQuickAdapter<AreaCityEntity, BaseViewHolder> {

    public AreaCityAdapter() {
        super(R.layout.item_area_city);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, AreaCityEntity item) {
        helper.setText(R.id.item_area_city_name_tv, item.getName());
    }


}
