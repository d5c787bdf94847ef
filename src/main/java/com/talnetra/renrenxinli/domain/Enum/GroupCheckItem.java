/*
 * Ways a group can be joined, each with a numeric id (0 for def, 1 for check) and a display title.
 */
package com.talnetra.renrenxinli.domain.Enum;

/**
 * 米群的加入方式
 */
public enum GroupCheckItem {

    def(0, "允许任何人加入"),
    check(1, "需要身份验证");

    GroupCheckItem(int check_id, String title) {
        this.check_id = check_id;
        this.title = title;
    }

    private int check_id;
    private String title;

    public int getCheck_id() {
        return check_id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the constant name, such as "check", not the title.
     */
    public String getName() {
        return name();
    }

}
