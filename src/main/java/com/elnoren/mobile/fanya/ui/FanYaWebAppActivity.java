package com.elnoren.mobile.fanya.ui;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * Web tools of the course platform (votes, questions, ...) opened from an editor. It is the web
 * app viewer, with the same "webViewerParams"; the tool's result comes back the same way.
 */
public class FanYaWebAppActivity extends WebAppViewerActivity {
}
