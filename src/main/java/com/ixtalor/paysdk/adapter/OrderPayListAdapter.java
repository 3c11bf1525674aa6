/*
 * Base adapter for the single-choice coupon and voucher lists on the order payment page.
 * Subclasses give the name, amount text and selected flag for their item type. The adapter keeps
 * its own list of the items, binds each row, and on a tap clears every flag, flips the tapped item
 * and passes the whole list to the ChooseCouponCallback. The choice lives in the item objects
 * themselves, so the caller's beans change as well.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.callback.ChooseCouponCallback;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单支付页的代金券、优惠券列表，单选：点选一张会取消其他，再点已选的一张则取消
 */
public abstract class OrderPayListAdapter<T> extends BaseAdapter {
    private final Context mContext;
    /**
     * A copy of what setData received: the caller clears and refills its own list inside
     * chooseCoupon, so the adapter never shares that list.
     */
    private final List<T> list = new ArrayList<>();
    /**
     * Must be set before the first tap, because the click handler calls it without a null check.
     */
    private ChooseCouponCallback couponCallback;

    public OrderPayListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<T> data) {
        list.clear();
        // Copies the references, so the adapter and the caller share the same bean objects.
        list.addAll(data);
        notifyDataSetChanged();
    }

    public void setCouponCallback(ChooseCouponCallback callback) {
        couponCallback = callback;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in the tag, so views are looked up only when a row
        // is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(XTInflaterUtils.getLayout(mContext, "xt_item_order_pay"), parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_item_name"));
            holder.tvAmount = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_item_amount"));
            holder.viewCheck = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_view_item_check"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final T bean = list.get(position);
        holder.tvName.setText(name(bean));
        holder.tvAmount.setText(amount(bean));
        // ListView resets the selected state of its rows on layout, so the row shows the choice as
        // activated and the check view as selected.
        convertView.setActivated(isSelected(bean));
        holder.viewCheck.setSelected(isSelected(bean));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected row clears every item, leaving nothing chosen. Tapping
                // another row leaves only that row chosen.
                boolean select = !isSelected(bean);
                for (T item : list) {
                    setSelected(item, false);
                }
                setSelected(bean, select);
                // Rebinds every row so the old choice loses its activated and check state.
                notifyDataSetChanged();
                couponCallback.chooseCoupon(list);
            }
        });
        return convertView;
    }

    protected abstract String name(T item);

    protected abstract String amount(T item);

    protected abstract boolean isSelected(T item);

    protected abstract void setSelected(T item, boolean selected);

    private static class ViewHolder {
        TextView tvName;
        TextView tvAmount;
        View viewCheck;
    }
}
