package com.elnoren.mobile.editor.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The native rich-text editor of a class activity (extras "aid", "mode", "from", "editType",
 * "stuId", "groupActive"). Its code is not part of this checkout.
 */
public class EditorActivity extends UnavailableScreenActivity {
}
