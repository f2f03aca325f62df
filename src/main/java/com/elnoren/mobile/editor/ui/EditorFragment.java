package com.elnoren.mobile.editor.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in: The activity editor (submitting or editing a class activity) is not in this checkout.
 */
public class EditorFragment extends UnavailableScreenActivity {
}
