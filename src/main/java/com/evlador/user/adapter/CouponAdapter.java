/*
 * Binds a list of coupon records to a RecyclerView, showing one placeholder row while the list is
 * null or empty and one coupon card per record otherwise. getItemCount and getItemViewType test
 * the same emptiness, so an empty list yields exactly one row of type 0, which onCreateViewHolder
 * inflates as the placeholder. The placeholder's image and text come from flags and strings
 * inherited from BaseRecycleView. A tapped card reports its position with code 1 to the inherited
 * click listener. setDatas replaces the data and addDatas appends to it, and both redraw every
 * row.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.model.CouponEntity;
import com.evlador.user.utils.InputFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseRecycleView {

    /**
     * Stays null until setDatas, getDatas or addDatas gives it a value, so the count and type
     * methods check for null before reading it.
     */
    private List<CouponEntity> mDatas;

    public CouponAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes show on the next redraw;
     * passing null brings back the placeholder row.
     */
    public void setDatas(List<CouponEntity> datas) {
        this.mDatas = datas;
        this.notifyDataSetChanged();
    }

    /**
     * Creates and keeps an empty list when none is set, so callers can fill the returned list
     * directly; filling it this way does not notify the adapter.
     */
    public List<CouponEntity> getDatas() {
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        return mDatas;
    }

    /**
     * Null or empty input returns before any redraw; otherwise the entries are appended to the
     * held list, which may be the very list passed to setDatas.
     */
    public void addDatas(List<CouponEntity> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        this.mDatas.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type ignores position: every row is 0 while the list is empty and 1 once it has
        // entries, which matches the single placeholder row counted by getItemCount.
        return (mDatas == null || mDatas.size() == 0) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the empty-state header; any other type inflates a coupon card.
        return viewType == 0 ?
                new HeaderNullHolder(mInflater.inflate(R.layout.item_header_null, parent, false))
                : new CouponHolder(mInflater.inflate(R.layout.item_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderNullHolder) {
            HeaderNullHolder headerNullHolder = (HeaderNullHolder) holder;

            // The no-network state takes priority; otherwise the no-coupon image shows with the
            // loading text until isLoaded is set, and then with the fixed empty message.
            if(isNoNet){
                headerNullHolder.headerNullImg.setImageResource(noNet_imgRes);
                headerNullHolder.headerNullText.setText(noNetText);
            }else{
                headerNullHolder.headerNullImg.setImageResource(R.mipmap.ic_no_coupon_null);
                if(!isLoaded){ //未加载成功
                    headerNullHolder.headerNullText.setText(loadingText);
                }else{
                    headerNullHolder.headerNullText.setText("您还没有优惠券哦~");
                }
            }

        } else if (holder instanceof CouponHolder) {
            CouponHolder couponHolder = (CouponHolder) holder;
            // position indexes mDatas directly because no header row comes before the cards when
            // data exists.
            CouponEntity couponEntity = mDatas.get(position);
            //金额
            couponHolder.moneyTx.setText(InputFormatUtils.getPrice(couponEntity.getAmount()));
            //说明
            couponHolder.descTx.setText(couponEntity.getName());
            //适用范围
            couponHolder.rangeTx.setText(couponEntity.getCondition());
            //有效日期
            couponHolder.timeTx.setText("有效期：" + InputFormatUtils.getDate(couponEntity.getStart_at()) + "-" + InputFormatUtils.getDate(couponEntity.getEnd_at()));
            //是否可以使用
            String isUsed = couponEntity.getIs_used();
            // Both flags are compared as the strings "0" and "1"; a null flag fails equals and so
            // falls into the disabled style.
            String isExpired = couponEntity.getIs_expired();
            // Only a coupon whose flags are both exactly "0" gets the active backgrounds and no
            // status stamp.
            if("0".equals(isUsed) && "0".equals(isExpired)){ //没有使用 且没有过期
                couponHolder.leftImg.setImageResource(R.mipmap.coupon_left_bg);
                couponHolder.rightImg.setImageResource(R.mipmap.coupon_right_bg);
                couponHolder.statsImg.setVisibility(View.GONE);
            }else{                                  //disable样式
                couponHolder.leftImg.setImageResource(R.mipmap.coupon_left_enable_bg);
                couponHolder.rightImg.setImageResource(R.mipmap.coupon_right_enable_bg);
                couponHolder.statsImg.setVisibility(View.VISIBLE);
                // When both flags are "1", the used stamp wins over the expired one.
                if("1".equals(isUsed)){
                    couponHolder.statsImg.setImageResource(R.mipmap.ic_coupon_used);
                }else if ("1".equals(isExpired)){
                    couponHolder.statsImg.setImageResource(R.mipmap.ic_coupon_expired);
                }

            }
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one row so that the placeholder appears; for example
        // 0 coupons gives 1 row and 3 coupons give 3 rows.
        return (mDatas == null || mDatas.size() == 0) ? 1 : mDatas.size();
    }


    /**
     * Looks up the card's child views once per inflated card, so binding only sets their contents.
     */
    class CouponHolder extends RecyclerView.ViewHolder {

        private ImageView leftImg;
        private ImageView rightImg;
        private TextView moneyTx;
        private TextView descTx;
        private TextView rangeTx;
        private TextView timeTx;
        private ImageView statsImg;

        public CouponHolder(View itemView) {
            super(itemView);

            leftImg = itemView.findViewById(R.id.couponItem_leftImg);
            rightImg = itemView.findViewById(R.id.couponItem_rightImg);
            moneyTx = itemView.findViewById(R.id.couponItem_moneyTx);
            descTx = itemView.findViewById(R.id.couponItem_descTx);
            rangeTx = itemView.findViewById(R.id.couponItem_rangeTx);
            timeTx = itemView.findViewById(R.id.couponItem_timeTx);
            statsImg = itemView.findViewById(R.id.couponItem_statsImg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        // getLayoutPosition gives the row's current index; the code 1 tells the
                        // listener that a coupon card was tapped.
                        mClickListener.onItemClick(getLayoutPosition(), 1); //1- couponHolder被点击
                    }
                }
            });
        }

    }

}
