package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;
import com.ixtalor.paysdk.callback.ChooseCouponCallback;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单支付页的优惠券列表，单选：点选一张会取消其他，再点已选的一张则取消
 */
public class OrderPayCouponAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * A copy of what setData received: the caller clears and refills its own list inside
     * chooseCoupon, so the adapter never shares that list.
     */
    private final List<PcenterCouponBean> couponList = new ArrayList<>();
    private ChooseCouponCallback couponCallback;

    public OrderPayCouponAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<PcenterCouponBean> list) {
        couponList.clear();
        if (list != null) {
            couponList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setCouponCallback(ChooseCouponCallback callback) {
        couponCallback = callback;
    }

    @Override
    public int getCount() {
        return couponList.size();
    }

    @Override
    public PcenterCouponBean getItem(int position) {
        return couponList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(XTInflaterUtils.getLayout(mContext, "xt_item_order_pay_coupon"), parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_item_name"));
            holder.tvAmount = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_coupon_item_amount"));
            holder.viewCheck = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_view_coupon_item_check"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PcenterCouponBean couponBean = couponList.get(position);
        holder.tvName.setText(couponBean.getName());
        holder.tvAmount.setText("￥" + couponBean.getAmount());
        // ListView resets the selected state of its rows on layout, so the row shows the choice as
        // activated and the check view as selected.
        convertView.setActivated(couponBean.isSelected());
        holder.viewCheck.setSelected(couponBean.isSelected());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !couponBean.isSelected();
                for (PcenterCouponBean bean : couponList) {
                    bean.setSelected(false);
                }
                couponBean.setSelected(select);
                notifyDataSetChanged();
                if (couponCallback != null) {
                    couponCallback.chooseCoupon(new ArrayList<>(couponList));
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvAmount;
        View viewCheck;
    }
}
