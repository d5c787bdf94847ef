/*
 * Entries of the discover list, each pairing a drawable resource id for its icon with a string
 * resource id for its title. getName gives the constant name, such as show_xqq, which can identify
 * an entry without resolving either resource.
 */
package com.talnetra.renrenxinli.domain.Enum;

import com.talnetra.renrenxinli.R;

/**
 * 发现列表内容
 */
public enum ShowItem {
    show_xqq(R.drawable.show_xqq, R.string.show_xqq_title),
    show_xlsl(R.drawable.show_xlsl, R.string.show_xlsl_title),
    show_xlqz(R.drawable.show_xlqz, R.string.show_xlqz_title),
    show_xxhd(R.drawable.show_xxhd, R.string.show_xxhd_title);

    ShowItem(int icon, int title) {
        this.icon = icon;
        this.title = title;
    }
    private int icon;
    private int title;

    public int getIcon() {
        return icon;
    }

    public int getTitle() {
        return title;
    }

    public String getName(){
        return name();
    }
}
