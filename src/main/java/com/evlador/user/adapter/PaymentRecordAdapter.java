/*
 * Renders payment records in a ListView, one row per OrderPaymentEntity, with line items for
 * deposit, rental, installation fee, recycle amount, coupon and balance, plus a total. setDatas
 * takes the list and an optional QR image address together, and the QR image replaces the label
 * image on the first row only. Views are looked up once per inflated row and kept in a ViewHolder
 * stored as the view's tag, so recycled rows reuse them. Every visibility is set on both branches,
 * because a recycled row keeps whatever state its previous position left behind.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evlador.user.R;
import com.evlador.user.model.OrderPaymentEntity;
import com.evlador.user.utils.InputFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PaymentRecordAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<OrderPaymentEntity> mDatas;
    private Context context;
    private String qrCode;

    public PaymentRecordAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Both values are replaced together. A qrCode that InputFormatUtils.isEmpty reports as empty
     * hides the QR image on every row at the next redraw.
     */
    public void setDatas(List<OrderPaymentEntity> mDatas, String qrCode) {
        this.mDatas = mDatas;
        this.qrCode=qrCode;
        notifyDataSetChanged();
    }

    public List<OrderPaymentEntity> getDatas() {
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

    /**
     * Returns the position itself as a boxed Integer, not the entity; to get the record, use
     * getDatas().get(i).
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null view means the ListView has no row to recycle, so a new row is inflated and its
        // child views are found once. Otherwise the holder kept in the tag is reused.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_order_pay, viewGroup, false);
            holder.depositLayout = view.findViewById(R.id.orderPayItem_depositLayout);
            holder.depositTx = view.findViewById(R.id.orderPayItem_depositTx);
            holder.rentalLayout = view.findViewById(R.id.orderPayItem_rentalLayout);
            holder.rentalTx = view.findViewById(R.id.orderPayItem_rentalTx);
            holder.installFeeLayout = view.findViewById(R.id.orderPayItem_installFeeLayout);
            holder.installFeeTx = view.findViewById(R.id.orderPayItem_installFeeTx);
            holder.recycleAmountLayout = view.findViewById(R.id.orderPayItem_recycleAmountLayout);
            holder.recycleAmountTx = view.findViewById(R.id.orderPayItem_recycleAmountTx);
            holder.couponLayout = view.findViewById(R.id.orderPayItem_couponLayout);
            holder.couponTx = view.findViewById(R.id.orderPayItem_couponTx);
            holder.balanceLayout = view.findViewById(R.id.orderPayItem_balanceLayout);
            holder.balanceTx = view.findViewById(R.id.orderPayItem_balanceTx);
            holder.moneyTx = view.findViewById(R.id.orderPayItem_moneyTx);
            holder.qrCode=view.findViewById(R.id.orderPayItem_qrCode);
            holder.labelImg=view.findViewById(R.id.orderPayItem_labelImg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        OrderPaymentEntity orderPaymentEntity = mDatas.get(position);
        String deposit = orderPaymentEntity.getDeposit();
        String rental = orderPaymentEntity.getRental();
        String recycle_amount = orderPaymentEntity.getRecycle_amount();
        String coupon_amount = orderPaymentEntity.getCoupon_amount();
        String balance = orderPaymentEntity.getBalance();
        String install_fee = orderPaymentEntity.getInstall_fee();

        // Only row 0 can show the QR image. For example, with three records and a non-empty
        // qrCode, row 0 shows the QR image and rows 1 and 2 show labelImg.
        if(position==0&&!InputFormatUtils.isEmpty(qrCode)){
            holder.qrCode.setVisibility(View.VISIBLE);
            holder.labelImg.setVisibility(View.GONE);
            Glide.with(context)
                    .load(qrCode)
                    .dontAnimate()
                    .placeholder(R.mipmap.ic_loading)
                    .into(holder.qrCode);
        }else {
            holder.qrCode.setVisibility(View.GONE);
            holder.labelImg.setVisibility(View.VISIBLE);
        }

        // Each fee row is hidden when InputFormatUtils.isPriceEmpty reports its value as empty.
        // Otherwise it is shown with the amount prefixed by "¥ ". Both branches set visibility,
        // since a reused row may carry the opposite state.
        if (InputFormatUtils.isPriceEmpty(deposit)) {
            holder.depositLayout.setVisibility(View.GONE);
        } else {
            holder.depositLayout.setVisibility(View.VISIBLE);
            holder.depositTx.setText("¥ " + deposit);
        }

        if (InputFormatUtils.isPriceEmpty(rental)) {
            holder.rentalLayout.setVisibility(View.GONE);
        } else {
            holder.rentalLayout.setVisibility(View.VISIBLE);
            holder.rentalTx.setText("¥ " + rental);
        }

        // Recycle amount, coupon and balance are printed with a leading minus sign; for example, a
        // coupon of "5.00" shows as "-¥ 5.00".
        if (InputFormatUtils.isPriceEmpty(recycle_amount)) {
            holder.recycleAmountLayout.setVisibility(View.GONE);
        } else {
            holder.recycleAmountLayout.setVisibility(View.VISIBLE);
            holder.recycleAmountTx.setText("-¥ " + recycle_amount);
        }

        if (InputFormatUtils.isPriceEmpty(coupon_amount)) {
            holder.couponLayout.setVisibility(View.GONE);
        } else {
            holder.couponLayout.setVisibility(View.VISIBLE);
            holder.couponTx.setText("-¥ " + coupon_amount);
        }

        if (InputFormatUtils.isPriceEmpty(balance)) {
            holder.balanceLayout.setVisibility(View.GONE);
        } else {
            holder.balanceLayout.setVisibility(View.VISIBLE);
            holder.balanceTx.setText("-¥ " + balance);
        }

        if (InputFormatUtils.isPriceEmpty(install_fee)) {
            holder.installFeeLayout.setVisibility(View.GONE);
        } else {
            holder.installFeeLayout.setVisibility(View.VISIBLE);
            holder.installFeeTx.setText("¥ " + install_fee);
        }

        // The total line is always visible, and its text comes straight from getAmount with no
        // empty check.
        holder.moneyTx.setText("¥ " + orderPaymentEntity.getAmount());

        return view;
    }

    /**
     * Holds the views found for one inflated row, so getView does not search the layout again when
     * the row is reused.
     */
    class ViewHolder {
        LinearLayout depositLayout;
        TextView depositTx;

        LinearLayout rentalLayout;
        TextView rentalTx;

        LinearLayout installFeeLayout;
        TextView installFeeTx;

        LinearLayout recycleAmountLayout;
        TextView recycleAmountTx;

        LinearLayout couponLayout;
        TextView couponTx;

        LinearLayout balanceLayout;
        TextView balanceTx;

        TextView moneyTx;

        ImageView qrCode;
        ImageView labelImg;
    }
}
