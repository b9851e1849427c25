package com.test.Utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Turns parts of a TextView's text into tappable links that call back instead of opening a
 * browser.
 */
public class CustomLinkify {

    public static final Pattern WEB_URL_PATTERN = Patterns.WEB_URL;

    /**
     * Makes the characters from start (inclusive) to end (exclusive) a link without underline; a
     * tap calls onClick with SUCCESS and url. A color of 0 keeps the theme's link colour. Spans
     * already on the text are kept.
     */
    public static void linkify(TextView tv, final String url, int start, int end, final ResultCallback onClick, final int color) {
        // Copies the current text together with its spans, so earlier links and styles survive.
        SpannableString text = new SpannableString(tv.getText());
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // onClick is called without a null check, so it must be given.
                onClick.onResult(DisplayUtils.FetchStatus.SUCCESS, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // 0 is read as "not set", so a fully transparent link colour cannot be asked for.
                if (color != 0) ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(text);
        // Without LinkMovementMethod the TextView passes no taps to the span.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
