package com.elnoren.core;

/**
 * Base of the core module's single-page screens.
 */
public class CoreBaseActivity extends CoreActivity {
}
