/*
 * Holds one voucher. Id, name, balance and selected can be read back, while expire and money are
 * set only.
 */
package com.ixtalor.paysdk.bean.pay;

/**
 * 代金券: money 面额, balance 剩余可用金额
 */
public class PcenterVoucherBean {
    private int id;
    private String expire;
    private String name;
    /**
     * money is an int but balance is a string, so any comparison between the two needs a parse by
     * the caller.
     */
    private int money;
    private String balance;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
