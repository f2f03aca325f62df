package com.elnoren.mobile.pref;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.elnoren.mobile.common.KeywordHighlightable;

/**
 * Colours the search keyword wherever it occurs in a text (ignoring case).
 */
public class KeywordHighlighter {
    private static final int HIGHLIGHT_COLOR = 0xFF0099FF;

    public static SpannableStringBuilder highlight(String text, String keyword) {
        return buildHighlight(text, keyword);
    }

    /** text with each occurrence of keyword coloured. */
    public static SpannableStringBuilder buildHighlight(String text, String keyword) {
        // A null text gives an empty builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // An empty keyword would match at every index, so the text is returned without colour.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            return builder;
        }
        // Lowercasing both sides makes the match ignore case.
        String lowerText = text.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int start = lowerText.indexOf(lowerKeyword);
        while (start >= 0) {
            int end = start + lowerKeyword.length();
            // Each occurrence gets its own span object, because setting one instance again would
            // move it instead of adding a second.
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after the match, so matches never overlap. For example, "aa" in
            // "aaa" colours only the first two characters.
            start = lowerText.indexOf(lowerKeyword, end);
        }
        return builder;
    }

    /** text with the keyword of context highlighted, when context is a search screen. */
    public static CharSequence highlight(Context context, String text) {
        // Text on any screen that is not a search screen comes back unchanged, including null.
        if (context instanceof KeywordHighlightable) {
            return buildHighlight(text, ((KeywordHighlightable) context).getKeyword());
        }
        return text;
    }

    /** Shows text in textView with the keyword of its screen highlighted. */
    public static void setText(TextView textView, String text) {
        textView.setText(highlight(textView.getContext(), text));
    }
}
