/*
 * Holds a single string resource id, r_title. The no-arg constructor leaves it 0 until setR_title
 * is called.
 */
package com.talnetra.renrenxinli.domain;

import me.joesupper.core.dao.domain.DomainObject;

public class TopPopupItem extends DomainObject {

    public TopPopupItem(int r_title) {
        this.r_title = r_title;
    }

    public TopPopupItem() {
    }

    private int r_title;

    public int getR_title() {
        return r_title;
    }

    public void setR_title(int r_title) {
        this.r_title = r_title;
    }
}
