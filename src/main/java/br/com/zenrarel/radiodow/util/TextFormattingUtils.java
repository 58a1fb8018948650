/*
 * Each helper wraps the text in a new SpannableString carrying one span over its whole length and
 * returns it.
 */
package br.com.zenrarel.radiodow.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

/**
 * Wraps text in spans; the spans already on the text are kept.
 */
public class TextFormattingUtils {

    public static CharSequence underline(CharSequence text) {
        return span(text, new UnderlineSpan());
    }

    public static CharSequence color(int color, CharSequence text) {
        return span(text, new ForegroundColorSpan(color));
    }

    private static CharSequence span(CharSequence text, Object span) {
        SpannableString spannable = new SpannableString(text);
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text later inserted at either end.
        spannable.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
