package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;

/**
 * A person's collection page: the web page of the collections of the "uid" or "puid" argument,
 * titled "commonTitle".
 */
public class CollectionFragment extends WebAppViewerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Requires arguments: with none set, args is null and this method throws.
        Bundle args = getArguments();
        WebViewerParams params = new WebViewerParams();
        params.setTitle(args.getString("commonTitle"));
        params.setUrl(ApiUrls.getUserCollectionUrl(args.getString("uid"), args.getString("puid")));
        // Placed in the arguments before super.onCreate runs, so the base class's onCreate can
        // already find them.
        args.putParcelable("webViewerParams", params);
        super.onCreate(savedInstanceState);
    }
}
