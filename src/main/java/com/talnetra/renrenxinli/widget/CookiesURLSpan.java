/*
 * A clickable text span that draws its text in bold blue without an underline. A click does not
 * open the URL; the stored URL is passed to an optional listener instead. With no listener set, a
 * click does nothing.
 */
package com.talnetra.renrenxinli.widget;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class CookiesURLSpan extends ClickableSpan {

    private String mUrl;

    private ClickListener clickListener;

    public CookiesURLSpan(String url) {
        this(url, null);
    }

    public CookiesURLSpan(String url, ClickListener clickListener) {
        this.mUrl = url;
        this.clickListener = clickListener;
    }

    /**
     * Replaces the default link look, so the text color and underline do not come from the theme.
     */
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.BLUE);
        ds.setUnderlineText(false);
        ds.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void onClick(View widget) {
        if (clickListener != null) {
            clickListener.onClick(mUrl);
        }
    }

    /**
     * Gets the span's URL string on each click.
     */
    public interface ClickListener {
        void onClick(String url);
    }
}
