/*
 * A RecyclerView adapter over HistoryOrderEntity records with two row kinds. When the list is null
 * or empty it reports one row of type 0, a placeholder whose image and text come from the network
 * and loading flags inherited from BaseRecycleView. Otherwise every row is type 1 and shows one
 * order. setDatas replaces the list and addDatas appends to it, and both redraw everything. A tap
 * on an order's review button is passed to mClickListener as the row position with action code 11.
 */
package com.evlador.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evlador.user.R;
import com.evlador.user.model.HistoryOrderEntity;
import com.evlador.user.model.OrderButtonEntity;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseRecycleView {
    /**
     * Null until setDatas, getDatas or addDatas runs; getItemCount and getItemViewType treat null
     * exactly like an empty list.
     */
    private List<HistoryOrderEntity> mDatas;

    public HistoryAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so any later change the caller makes to that list is what
     * the adapter reads.
     */
    public void setDatas(List<HistoryOrderEntity> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    public List<HistoryOrderEntity> getDatas() {
        // Creating the list lazily means callers always get a non-null list, and later appends
        // through addDatas go into that same instance.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }

        return mDatas;
    }

    public void addDatas(List<HistoryOrderEntity> newDatas) {
        // A null or empty batch returns early without a redraw.
        if (newDatas == null || newDatas.size() == 0) {
            return;
        }

        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        mDatas.addAll(newDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the whole list, not on the position: an empty list gives 0 for its
        // single placeholder row, and otherwise every position gives 1.
        if (mDatas == null || mDatas.size() == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HeaderNullHolder(
                    mInflater.inflate(R.layout.item_header_null, parent, false));
        } else {
            return new HistoryOrderHolder(
                    mInflater.inflate(R.layout.item_history_order, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderNullHolder) {
            HeaderNullHolder headerNullHolder = (HeaderNullHolder) holder;
            // The no-network state takes precedence. Without it, isLoaded chooses between the
            // loading text and the fixed "no orders" message.
            if (isNoNet) {
                headerNullHolder.headerNullImg.setImageResource(noNet_imgRes);
                headerNullHolder.headerNullText.setText(noNetText);
            } else {
                headerNullHolder.headerNullImg.setImageResource(R.mipmap.ic_no_order_null);
                if (!isLoaded) {
                    headerNullHolder.headerNullText.setText(loadingText);
                } else {
                    headerNullHolder.headerNullText.setText("您当前没有订单");
                }
            }
        } else if (holder instanceof HistoryOrderHolder) {
            HistoryOrderHolder historyOrderHolder = (HistoryOrderHolder) holder;
            // No header row exists when there is data, so position indexes mDatas directly.
            HistoryOrderEntity historyOrderEntity = mDatas.get(position);
            historyOrderHolder.timeTx.setText(historyOrderEntity.getExpired_at());
            historyOrderHolder.statusTx.setText(historyOrderEntity.getStatus_text());
            // Shows the brand followed by the model name in full-width parentheses.
            historyOrderHolder.nameTx.setText(historyOrderEntity.getBattery_brand() +
                    "（" + historyOrderEntity.getModel_name() + "）");
            historyOrderHolder.typeTx.setText(historyOrderEntity.getBattery_type_text());
            historyOrderHolder.countTx.setText(historyOrderEntity.getSingle_num() + "只");

            OrderButtonEntity orderButtonEntity = historyOrderEntity.getButtons();
            if (orderButtonEntity != null) {
                String buttonComment = orderButtonEntity.getComment();
                // Comment flag "0" hides the button while keeping its space. "1" shows an enabled
                // "去评价" (go review) button. Any other value, null included, shows a disabled "已评价"
                // (reviewed) button.
                if ("0".equals(buttonComment)) {
                    historyOrderHolder.assessBtn.setVisibility(View.INVISIBLE);
                } else if ("1".equals(buttonComment)) {//去评价
                    historyOrderHolder.assessBtn.setVisibility(View.VISIBLE);
                    historyOrderHolder.assessBtn.setEnabled(true);
                    historyOrderHolder.assessBtn.setText("去评价");
                } else {//已评价
                    historyOrderHolder.assessBtn.setVisibility(View.VISIBLE);
                    historyOrderHolder.assessBtn.setEnabled(false);
                    historyOrderHolder.assessBtn.setText("已评价");
                }
            } else {
                historyOrderHolder.assessBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for an empty list so the placeholder row from getItemViewType still has a slot
        // to appear in.
        if (mDatas == null || mDatas.size() == 0)
            return 1;
        else
            return mDatas.size();
    }

    /**
     * Looks up the order row's views once, when the holder is created, so binding only sets
     * values.
     */
    class HistoryOrderHolder extends RecyclerView.ViewHolder {
        private TextView timeTx, statusTx, nameTx, typeTx, countTx;
        private Button assessBtn;

        public HistoryOrderHolder(View itemView) {
            super(itemView);

            timeTx = itemView.findViewById(R.id.historyOrderItem_timeTx);
            statusTx = itemView.findViewById(R.id.historyOrderItem_statusTx);
            nameTx = itemView.findViewById(R.id.historyOrderItem_nameTx);
            typeTx = itemView.findViewById(R.id.historyOrderItem_typeTx);
            countTx = itemView.findViewById(R.id.historyOrderItem_countTx);

            assessBtn = itemView.findViewById(R.id.historyOrderItem_assessBtn);
            // The listener is attached once per holder. It reads getLayoutPosition at click time,
            // so a recycled holder reports the row it currently shows.
            assessBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mClickListener != null) {
                        mClickListener.onItemClick(getLayoutPosition(), 11);
                    }
                }
            });
        }
    }
}
