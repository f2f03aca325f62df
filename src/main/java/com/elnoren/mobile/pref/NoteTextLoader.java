package com.elnoren.mobile.pref;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

import java.util.regex.Matcher;

/**
 * Shows note text in a TextView with its web addresses as links. A tapped link opens in the
 * app's web page screen and is reported to the callback; spans already in the text are kept.
 */
public class NoteTextLoader {

    public static void load(final Context context, TextView textView, CharSequence text,
                            final RichTextCallback callback) {
        // A null text is shown as empty. Copying into the builder keeps any spans the text already
        // has.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        // Adding spans does not change the characters, so the matcher stays valid while links are
        // added.
        Matcher matcher = Patterns.WEB_URL.matcher(builder);
        while (matcher.find()) {
            final String url = matcher.group();
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The release that ends a long press is not a link tap.
                    if (callback != null && callback.longPressed) {
                        // Only the one release after a long press is swallowed; the next tap opens
                        // the link.
                        callback.longPressed = false;
                        return;
                    }
                    if (callback != null) {
                        // The callback hears of the link before the web page screen starts.
                        callback.onLinkClick(url);
                    }
                    openUrl(context, url);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
        // Without LinkMovementMethod, the ClickableSpans get no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (callback != null) {
            // Runs after the text is set, with the same builder that holds the spans.
            callback.onLoaded(Html.toHtml(builder));
        }
    }

    private static void openUrl(Context context, String url) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url.contains("://") ? url : "http://" + url);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /** What the caller hears from the loader; override what is needed. */
    public abstract static class RichTextCallback {

        /** Set by the view on a long press, so that the link under it does not open. */
        public boolean longPressed;

        /** A link in the text was tapped. */
        public void onLinkClick(String url) {
        }

        /** The text is shown; html is the shown text with its links. */
        public void onLoaded(String html) {
        }
    }
}
