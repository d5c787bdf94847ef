/*
 * Twelve zodiac signs, each with a 1-based index in calendar order from Aries (1) to Pisces (12)
 * and a string resource id for its localized label.
 */
package com.talnetra.renrenxinli.domain.Enum;

import com.talnetra.renrenxinli.R;

public enum  Constellation {

    Aries(1, R.string.aries), // 白羊
    Taurus(2, R.string.taurus), // 金牛
    Gemini(3, R.string.gemini), // 双子
    Cancer(4, R.string.cancer), // 巨蟹
    Leo(5, R.string.leo), // 狮子
    Virgo(6, R.string.virgo), // 处女
    Libra(7, R.string.libra), // 天秤
    Scorpio(8, R.string.scorpio), // 天蝎
    Sagittarius(9, R.string.sagittarius), // 射手
    Capricorn(10, R.string.capricorn), // 摩羯
    Aquarius(11, R.string.aquarius), // 水瓶
    Pisces(12, R.string.pisces); // 双鱼

    private int index;
    private int item;

    Constellation(int index, int item) {
        this.index = index;
        this.item = item;
    }

    public int getIndex() {
        return index;
    }

    public int getItem() {
        return item;
    }

    /**
     * Returns the constant name, such as "Leo", not the localized label; that label comes from
     * resolving getItem() through the Android string resources.
     */
    public String getName(){
        return name();
    }
}
