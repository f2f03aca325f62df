package com.elnoren.bookshelf;

import com.elnoren.mobile.app.UnavailableScreenActivity;

/**
 * The user's book shelf (extra "title"). Its code is not part of this checkout.
 */
public class BookShelf extends UnavailableScreenActivity {
}
