package com.elnoren.mobile.editor.ui;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * The web rich-text editor: the editor page (the "webViewerParams" extra) in the web viewer, whose
 * protocols (CLIENT_RICHEIDTOR_EDIT_DONE, _EDIT_MENU) hand the result back and close it.
 */
public class WebEditorActivity extends WebAppViewerActivity {
}
