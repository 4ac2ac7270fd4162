package com.ixnetro.lot.view;

import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link span that hands the tap to a listener and draws the link without an underline.
 */
public class UrlClickableSpan extends ClickableSpan {

    private final String url;
    private final View.OnClickListener listener;

    public UrlClickableSpan(String url, View.OnClickListener listener) {
        this.url = url;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
