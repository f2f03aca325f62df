package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

/**
 * Turns the chat's emoticon codes ("[):]", "[:D]" ... as the chat SDK's EaseUI writes them) in
 * a text into the emoji they stand for. The app ships no emoticon images, so each code becomes
 * its Unicode emoji.
 */
public class SmileUtils {

    /** One emoticon: its code in the text and the emoji shown for it. */
    public static class Emoji {
        public final String code;
        public final String text;

        Emoji(String code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    /**
     * Codes are matched in this order. "[({)]" and "[(})]" both map to the same emoji.
     */
    private static final Emoji[] EMOJIS = {
            new Emoji("[):]", "\uD83D\uDE0A"), new Emoji("[:D]", "\uD83D\uDE03"),
            new Emoji("[;)]", "\uD83D\uDE09"), new Emoji("[:-o]", "\uD83D\uDE2E"),
            new Emoji("[:p]", "\uD83D\uDE1B"), new Emoji("[(H)]", "\uD83D\uDE0E"),
            new Emoji("[:@]", "\uD83D\uDE20"), new Emoji("[:s]", "\uD83D\uDE15"),
            new Emoji("[:$]", "\uD83D\uDE33"), new Emoji("[:(]", "\uD83D\uDE1E"),
            new Emoji("[:'(]", "\uD83D\uDE22"), new Emoji("[:|]", "\uD83D\uDE10"),
            new Emoji("[(a)]", "\uD83D\uDE07"), new Emoji("[8o|]", "\uD83D\uDE2C"),
            new Emoji("[8-|]", "\uD83E\uDD13"), new Emoji("[+o(]", "\uD83E\uDD22"),
            new Emoji("[<o)]", "\uD83E\uDD73"), new Emoji("[|-)]", "\uD83D\uDE34"),
            new Emoji("[*-)]", "\uD83E\uDD14"), new Emoji("[:-#]", "\uD83E\uDD10"),
            new Emoji("[:-*]", "\uD83E\uDD2B"), new Emoji("[^o)]", "\uD83D\uDE12"),
            new Emoji("[8-)]", "\uD83D\uDE44"), new Emoji("[(|)]", "\u2764\uFE0F"),
            new Emoji("[(u)]", "\uD83D\uDC94"), new Emoji("[(S)]", "\uD83C\uDF19"),
            new Emoji("[(*)]", "\u2B50"), new Emoji("[(#)]", "\u2600\uFE0F"),
            new Emoji("[(R)]", "\uD83C\uDF08"), new Emoji("[({)]", "\uD83E\uDD17"),
            new Emoji("[(})]", "\uD83E\uDD17"), new Emoji("[(k)]", "\uD83D\uDC8B"),
            new Emoji("[(F)]", "\uD83C\uDF39"), new Emoji("[(W)]", "\uD83E\uDD40"),
            new Emoji("[(D)]", "\uD83C\uDF78")
    };

    /**
     * Returns a new text with every code replaced. context is not used.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Null text gives an empty Spannable.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        for (Emoji emoji : EMOJIS) {
            int start;
            // Each replacement starts the search over from the start. The loop ends only because
            // no emoji text contains a code.
            while ((start = builder.toString().indexOf(emoji.code)) >= 0) {
                // A code (4 to 5 chars) is longer than its emoji, so text after it shifts left,
                // and the fresh search from the start accounts for that.
                builder.replace(start, start + emoji.code.length(), emoji.text);
            }
        }
        return builder;
    }

    /** small asked for the smaller emoticon images; as emoji are text they take the text size. */
    public static Spannable getSmiledText(Context context, CharSequence text, boolean small) {
        // small is ignored.
        return getSmiledText(context, text);
    }
}
