/*
 * Holds one coupon as the server describes it. Money values and range stay strings, start and end
 * times are ints, and selected marks the user's pick when the list goes back through
 * ChooseCouponCallback.
 */
package com.ixtalor.paysdk.bean.pay;

/**
 * 优惠券
 */
public class PcenterCouponBean {
    /**
     * Only id, amount, name and selected can be read back; the other fields are stored but have no
     * getter.
     */
    private int id;
    private String amount;
    private String startfee;
    private int starttime;
    private int endtime;
    private String reasons;
    private String range;
    private String expire;
    private String money;
    private String name;
    private String desc;
    /**
     * A new bean starts as unselected (false) until a chooser sets the flag.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setStartfee(String startfee) {
        this.startfee = startfee;
    }

    public void setStarttime(int starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(int endtime) {
        this.endtime = endtime;
    }

    public void setReasons(String reasons) {
        this.reasons = reasons;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
