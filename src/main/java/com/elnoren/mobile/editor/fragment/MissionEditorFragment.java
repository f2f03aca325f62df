package com.elnoren.mobile.editor.fragment;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * Stand-in: the mission editor (started as an activity) is not in this checkout.
 */
public class MissionEditorFragment extends UnavailableScreenActivity {
}
