package com.gartetor.bookstore.ui;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The book store. Its code is not part of this checkout.
 */
public class BookStoreActivity extends UnavailableScreenActivity {
}
