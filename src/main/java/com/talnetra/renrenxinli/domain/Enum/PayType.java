/*
 * Lists the three cost types, each with the number to send and the resource id of its label. Use
 * getId, not ordinal(), for the value to send: aa has ordinal 0 but id 1.
 */
package com.talnetra.renrenxinli.domain.Enum;

import com.talnetra.renrenxinli.R;

/**
 * 约姐妹活动费用类型. id is what is sent as pay_type; item is a string resource id, not text.
 */
public enum PayType {
    aa(1, R.string.aa), // AA制
    i_pay(2, R.string.i_pay), // 我请客
    you_pay(3, R.string.you_pay); // 你请客

    PayType(int id, int item) {
        this.id = id;
        this.item = item;
    }

    private int id;
    private int item;

    public int getId() {
        return id;
    }

    public int getItem() {
        return item;
    }
}
