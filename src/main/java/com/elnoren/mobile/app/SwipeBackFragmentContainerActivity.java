package com.elnoren.mobile.app;

/**
 * A FragmentContainerActivity opened for screens that close with a swipe from the left edge.
 * BaseActivity2 already handles that swipe, so this only names the screen.
 */
public class SwipeBackFragmentContainerActivity extends FragmentContainerActivity {
}
