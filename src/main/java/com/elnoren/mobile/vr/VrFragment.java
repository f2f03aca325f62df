/*
 * Fragment whose whole view is a WebView built in code, with JavaScript on, loading the page given
 * by the "vrUrl" argument and destroyed with the view.
 */
package com.elnoren.mobile.vr;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A unit's panoramic (VR) home page: the page at argument "vrUrl" in a full-size web view.
 */
public class VrFragment extends Fragment {

    private WebView webView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links the page follows inside this view.
        webView.setWebViewClient(new WebViewClient());
        Bundle args = getArguments();
        // Without arguments or a "vrUrl" the view stays blank.
        if (args != null && args.getString("vrUrl") != null) {
            webView.loadUrl(args.getString("vrUrl"));
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView builds a new WebView, so destroying it here releases the one made for
        // the view now going away.
        webView.destroy();
        super.onDestroyView();
    }
}
