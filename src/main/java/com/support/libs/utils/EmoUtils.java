package com.support.libs.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.support.libs.R;
import com.support.libs.model.Emo;

import java.util.Arrays;
import java.util.List;

/** The emoji set and its image spans. */
public class EmoUtils {

    /** Every emoji, in panel order. */
    public static final List<Emo> EMOS = Arrays.asList(
            new Emo("[微笑]", R.drawable.libs2_emo_smile),
            new Emo("[大笑]", R.drawable.libs2_emo_laugh),
            new Emo("[流泪]", R.drawable.libs2_emo_cry),
            new Emo("[生气]", R.drawable.libs2_emo_angry),
            new Emo("[爱心]", R.drawable.libs2_emo_heart),
            new Emo("[点赞]", R.drawable.libs2_emo_like),
            new Emo("[鲜花]", R.drawable.libs2_emo_flower),
            new Emo("[再见]", R.drawable.libs2_emo_bye));

    /** The code as a span showing its image, for insertion into an EditText. */
    public static SpannableString getEmoSpan(Context context, int resId, String character) {
        SpannableString span = new SpannableString(character);
        span.setSpan(imageSpan(context, resId, defaultSize(context)), 0, character.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /** The drawable of an emoji code, 0 when the code is unknown. */
    static int findResId(String character) {
        for (Emo emo : EMOS) {
            if (emo.character.equals(character)) {
                return emo.resId;
            }
        }
        return 0;
    }

    static ImageSpan imageSpan(Context context, int resId, int size) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, size, size);
        return new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
    }

    /** 20dp in px. */
    static int defaultSize(Context context) {
        return (int) (20 * context.getResources().getDisplayMetrics().density);
    }
}
