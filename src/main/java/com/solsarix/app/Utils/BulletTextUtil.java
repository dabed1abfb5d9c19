/*
 * Builds styled text in which each given line becomes a bulleted paragraph with the given gap
 * between bullet and text. The two resource methods only load strings, either from an array or
 * from individual string ids, and pass them to makeBulletList.
 */
package com.solsarix.app.Utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

public class BulletTextUtil {
    public static CharSequence makeBulletListFromStringArrayResource(int bulletGap,
                                                                     Context context, @ArrayRes int arrayRes) {
        String[] strings = context.getResources().getStringArray(arrayRes);
        return makeBulletList(bulletGap, strings);
    }

    public static CharSequence makeBulletListFromStringResources(int bulletGap,
                                                                 Context context, @StringRes int... stringResourceIds) {
        CharSequence[] strings = new CharSequence[stringResourceIds.length];
        for (int i = 0, l = strings.length; i < l; i++) {
            strings[i] = context.getString(stringResourceIds[i]);
        }
        return makeBulletList(bulletGap, strings);
    }

    public static CharSequence makeBulletList(int bulletGap, CharSequence... lines) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        for (int i = 0; i < lines.length; i++) {
            // Only lines before the last get a newline, so the result ends without an empty
            // bulleted paragraph.
            String newline = (i < lines.length - 1) ? "\n" : "";
            // Concatenating with the newline turns the line into a plain String, so any spans
            // already on an input line are dropped.
            Spannable spannable = new SpannableString(lines[i] + newline);
            // BulletSpan is a paragraph style, so it covers the whole line including its newline.
            // An empty array yields an empty builder.
            spannable.setSpan(new BulletSpan(bulletGap), 0, spannable.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            result.append(spannable);
        }
        return result;
    }
}
