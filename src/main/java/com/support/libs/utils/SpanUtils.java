package com.support.libs.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Turns the emoji codes in a text, e.g. "[微笑]", into image spans. */
public class SpanUtils {

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,3}\\]");

    public static SpannableString buildSpannable(Context context, String text) {
        return buildSpannable(context, text, EmoUtils.defaultSize(context));
    }

    /** Images are {@code size} px square; unknown codes stay text; null gives an empty text. */
    public static SpannableString buildSpannable(Context context, String text, int size) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        Matcher matcher = CODE.matcher(span);
        while (matcher.find()) {
            int resId = EmoUtils.findResId(matcher.group());
            if (resId != 0) {
                span.setSpan(EmoUtils.imageSpan(context, resId, size), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
