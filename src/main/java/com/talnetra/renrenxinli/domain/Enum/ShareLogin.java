/*
 * Login methods, each with a numeric category running 0 to 3 in declaration order.
 */
package com.talnetra.renrenxinli.domain.Enum;

/**
 * 登录的方式
 */
public enum ShareLogin {
    phone(0),
    qq(1),
    sina(2),
    wechat(3);
    ShareLogin(int cat) {
        this.cat = cat;
    }
    private int cat;

    public int getCat() {
        return cat;
    }

    public String getName(){
        return name();
    }
}
