// Stand-in for HashTagHelper (not served): finds the #tags in a TextView's text as it changes, colours them, makes them clickable and lists them.
package com.volokh.danylo.hashtaghelper;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class HashTagHelper {

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static final class Creator {
        private Creator() {
        }

        public static HashTagHelper create(int color, OnHashTagClickListener listener) {
            return new HashTagHelper(color, listener, new char[0]);
        }

        /** additionalChars may appear inside a tag besides letters and digits. */
        public static HashTagHelper create(int color, OnHashTagClickListener listener, char... additionalChars) {
            return new HashTagHelper(color, listener, additionalChars);
        }
    }

    private final int color;
    private final OnHashTagClickListener listener;
    private final char[] additionalChars;
    /** The tags (without '#') of the current text; one list, refilled whenever the text changes. */
    private final List<String> hashTags = new ArrayList<>();
    private TextView textView;

    private HashTagHelper(int color, OnHashTagClickListener listener, char[] additionalChars) {
        this.color = color;
        this.listener = listener;
        this.additionalChars = additionalChars == null ? new char[0] : additionalChars;
    }

    public void handle(TextView textView) {
        // A second call is silently ignored here, whereas the library's helper throws a
        // RuntimeException when it already handles a TextView.
        if (this.textView != null) {
            return;
        }
        this.textView = textView;
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mark(s);
            }
        });
        if (listener != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // with a watcher attached the text is set as an Editable, which the watcher marks
        textView.setText(textView.getText());
    }

    public List<String> getAllHashTags() {
        return hashTags;
    }

    private boolean isTagChar(char c) {
        if (Character.isLetterOrDigit(c)) {
            return true;
        }
        for (char a : additionalChars) {
            if (a == c) {
                return true;
            }
        }
        return false;
    }

    private void mark(Spannable text) {
        for (CharacterStyle span : text.getSpans(0, text.length(), CharacterStyle.class)) {
            if (span instanceof TagSpan || span instanceof TagColorSpan) {
                text.removeSpan(span);
            }
        }
        hashTags.clear();
        int i = 0;
        while (i < text.length()) {
            if (text.charAt(i) == '#') {
                int end = i + 1;
                while (end < text.length() && isTagChar(text.charAt(end))) {
                    end++;
                }
                if (end > i + 1) {
                    String tag = text.subSequence(i + 1, end).toString();
                    hashTags.add(tag);
                    Object span = listener != null ? new TagSpan(tag) : new TagColorSpan(color);
                    text.setSpan(span, i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                i = end;
            } else {
                i++;
            }
        }
    }

    private static final class TagColorSpan extends ForegroundColorSpan {
        TagColorSpan(int color) {
            super(color);
        }
    }

    private final class TagSpan extends ClickableSpan {
        private final String tag;

        TagSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            listener.onHashTagClicked(tag);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
