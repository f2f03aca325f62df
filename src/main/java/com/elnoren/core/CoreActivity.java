package com.elnoren.core;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's screens: an AppCompatActivity, so that AndroidX fragments and the AppCompat
 * theme work in every screen.
 */
public class CoreActivity extends AppCompatActivity {
}
