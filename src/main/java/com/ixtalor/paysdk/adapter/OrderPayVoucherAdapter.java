package com.ixtalor.paysdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;
import com.ixtalor.paysdk.callback.ChooseCouponCallback;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单支付页的代金券列表，单选：点选一张会取消其他，再点已选的一张则取消
 */
public class OrderPayVoucherAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * A copy of what setData received: the caller clears and refills its own list inside
     * chooseCoupon, so the adapter never shares that list.
     */
    private final List<PcenterVoucherBean> voucherList = new ArrayList<>();
    private ChooseCouponCallback couponCallback;

    public OrderPayVoucherAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<PcenterVoucherBean> list) {
        voucherList.clear();
        if (list != null) {
            voucherList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setCouponCallback(ChooseCouponCallback callback) {
        couponCallback = callback;
    }

    @Override
    public int getCount() {
        return voucherList.size();
    }

    @Override
    public PcenterVoucherBean getItem(int position) {
        return voucherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(XTInflaterUtils.getLayout(mContext, "xt_item_order_pay_voucher"), parent, false);
            holder = new ViewHolder();
            holder.tvName = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_item_name"));
            holder.tvAmount = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_tv_voucher_item_amount"));
            holder.viewCheck = convertView.findViewById(XTInflaterUtils.getId(mContext, "xt_view_voucher_item_check"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PcenterVoucherBean voucherBean = voucherList.get(position);
        holder.tvName.setText(voucherBean.getName());
        holder.tvAmount.setText("余额￥" + voucherBean.getBalance());
        // ListView resets the selected state of its rows on layout, so the row shows the choice as
        // activated and the check view as selected.
        convertView.setActivated(voucherBean.isSelected());
        holder.viewCheck.setSelected(voucherBean.isSelected());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !voucherBean.isSelected();
                for (PcenterVoucherBean bean : voucherList) {
                    bean.setSelected(false);
                }
                voucherBean.setSelected(select);
                notifyDataSetChanged();
                if (couponCallback != null) {
                    couponCallback.chooseCoupon(new ArrayList<>(voucherList));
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
