package com.elnoren.mobile.app;

/**
 * The search screen under the name some of its screens use.
 */
public abstract class BaseSearchActivity extends BaseGroupSearchActivity {
}
