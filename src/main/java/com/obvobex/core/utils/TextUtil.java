/*
 * Renders an HTML string into a TextView and turns its links into clickable spans that open
 * through QDoo.openLink, drawn in a fixed color with no underline. setTextViewText parses the HTML
 * and then calls handleHtmlClickAndStyle. That call must come after setText, because it reads the
 * spans back from the view's current text and swaps each URLSpan in a copy.
 */
package com.obvobex.core.utils;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.obvobex.core.QDoo;

public class TextUtil {

    public static void setTextViewText(TextView textView, String source) {
        if (textView == null) return;
        // A null or empty source leaves whatever text the view already shows untouched.
        if (!TextUtils.isEmpty(source)) {
            textView.setText(Html.fromHtml(source, null, null));
            handleHtmlClickAndStyle(textView);
        }
    }

    private static void handleHtmlClickAndStyle(TextView textView) {
        // LinkMovementMethod routes touches on the text to the onClick of the replacement spans;
        // without it the links would draw but not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence charSequence = textView.getText();
        if (charSequence instanceof Spannable) {
            Spannable spannable = (Spannable) charSequence;
            URLSpan[] urls = spannable.getSpans(0, charSequence.length(), URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(charSequence);
            for (URLSpan url : urls) {
                style.removeSpan(url);
                // Start and end are read from the original spannable, which still holds the
                // URLSpan after it has been removed from the copy.
                style.setSpan(new CustomURLSpan(url.getURL()), spannable.getSpanStart(url),
                        spannable.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }

    /**
     * Stands in for each URLSpan so a tap passes the stored URL and the view's context to
     * QDoo.openLink.
     */
    private static class CustomURLSpan extends ClickableSpan {
        private String mUrl;

        CustomURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            QDoo.openLink(widget.getContext(), mUrl, null);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // super applies the paint's link color and underline, and the two lines after it
            // override both.
            super.updateDrawState(ds);
            ds.setColor(0xff3399ff);
            ds.setUnderlineText(false);
        }
    }
}
