/* Replacement of the support library's domain base (the library itself can't be had): every stored or passed bean extends it; id is its row id. */
package me.joesupper.core.dao.domain;

import java.io.Serializable;

public abstract class DomainObject implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
