/*
 * Feeds a BaseAdapter-backed list with lease price options, each showing its price followed by 元,
 * its lease period, and a discount badge. The selected option gets a filled theme background with
 * white text and no badge, and other options get the outlined background plus the badge when their
 * discount is not "0". Rows are reused through convertView, with a ViewHolder stored in each
 * view's tag.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.model.LeasePriceEntity;
import com.evlador.user.utils.InputFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class GenerateYearAdapter extends BaseAdapter {

    /**
     * Null until set; getDatas, getCount and getItem each replace null with an empty list before
     * reading it.
     */
    private List<LeasePriceEntity> mDatas;

    private Context context;

    public GenerateYearAdapter(Context mContext) {
        this.context = mContext;
    }

    /**
     * Keeps the caller's list reference, then redraws.
     */
    public void setDatas(List<LeasePriceEntity> datas) {
        this.mDatas = datas;
        this.notifyDataSetChanged();
    }

    public List<LeasePriceEntity> getDatas() {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        return mDatas;
    }

    @Override
    public int getCount() {

        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {

        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        // A position equal to the size returns null rather than reaching List.get.
        if (position == mDatas.size())
            return null;

        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it follows the row's place rather than the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A new row inflates the layout and caches its child views in the tag; a recycled row
        // reads the holder back from the tag instead of looking the views up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_generate_year, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.parentLayout = convertView.findViewById(R.id.generateYearItem_parentLayout);
            viewHolder.moneyTx = convertView.findViewById(R.id.generateYearItem_moneyTx);
            viewHolder.yearTx = convertView.findViewById(R.id.generateYearItem_yearTx);
            viewHolder.discountTx = convertView.findViewById(R.id.generateYearItem_discountTx);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LeasePriceEntity leasePriceEntity = mDatas.get(position);
        viewHolder.moneyTx.setText(InputFormatUtils.getPrice(leasePriceEntity.getPrice()) + "元");
        viewHolder.yearTx.setText("租" + leasePriceEntity.getLease_text());
        // A selected row hides the discount badge whatever its discount value.
        if (leasePriceEntity.isSelected()) {
            viewHolder.parentLayout.setBackgroundResource(R.drawable.shape_choose_pressed_theme);
            viewHolder.moneyTx.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.yearTx.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.discountTx.setVisibility(View.GONE);
        } else {
            viewHolder.parentLayout.setBackgroundResource(R.drawable.shape_choose_theme);
            viewHolder.moneyTx.setTextColor(context.getResources().getColor(R.color.textColor01));
            viewHolder.yearTx.setTextColor(context.getResources().getColor(R.color.textColor01));
            //折扣
            if (!"0".equals(leasePriceEntity.getDiscount())) { //有优惠
                viewHolder.discountTx.setVisibility(View.VISIBLE);
                viewHolder.discountTx.setText(leasePriceEntity.getDiscount() + "折");
            } else {
                viewHolder.discountTx.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Holds one row's views and is stored in that row's tag.
     */
    private final class ViewHolder {
        public LinearLayout parentLayout;
        public TextView moneyTx;
        public TextView yearTx;
        public TextView discountTx;
    }

}
